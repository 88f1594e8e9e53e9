/*
 * Shows one shopping list as a drag-sortable item list under a header with the list's name, date,
 * total and budget, and lets the user add items or change the list's title, colour, currency and
 * funds. onCreateView finds the list through the host ShoppingListActivity by the id in the
 * arguments, binds the views and sets up both spinners and the drag controller. A tap on the plus
 * image or the header grows a drop-down box and swaps the plus image's click listener for a tick
 * listener. The tick listener shrinks the box, applies the edits and puts AddClickListener back.
 * Each change goes through the activity, then the header labels are recomputed from shoppingList.
 */
package com.torverex.shoppinglist;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.neopixl.pixlui.components.edittext.EditText;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ShoppingListFragment extends Fragment {

	
	private LinearLayout header;
	private ViewGroup rootView;
	
	private FlipImageView plusImage;
	private EditText nameEdit;
	private EditText titleEdit;
	private EditText fundsEdit;
	
	public static final String CHANGE_KEY = "change";
	public static final String HAS_CASH_KEY = "money";
	public static final String INSUFFICIENT_FUNDS_KEY = "no money";
	
	public static final String ITEM_ID_KEY = "itemId";
	public static final String ITEM_NAME_KEY = "item name";
	public static final String POSITION_KEY = "position";

	/**
	 * Argument key read in onCreateView to pick which list is shown; the caller must put an int
	 * under it.
	 */
	public static final String LIST_ID_KEY = "listId";

	public static final String CURRENCY_KEY = "currency";

	private TextView total;
	private TextView budget;
	public static final String TOTAL_KEY = "total";
	public static final String TOTAL_BUDGET_KEY = "difference";
	public static final String FUNDS_KEY = "funds";

	private TextView date;
	private ShoppingList shoppingList;

	private DragSortListView list;

	public boolean editIsOpen = false;
	/**
	 * Set by showLabel and cleared by both hideLabel forms and resetListeners.
	 */
	public boolean boxIsOpen = false;
	
	private View addBox;
	private View titleBox;
	/**
	 * The box currently open, set by the two opening listeners; the no-argument hideLabel animates
	 * this view, so it must be set first.
	 */
	public View dropDownBoxView;

	private ImageLoader imageLoader;

	/**
	 * True while the add box or title box is open; TitleClickListener and AddClickListener do
	 * nothing while it is set, so a header tap cannot open a second box.
	 */
	public boolean open = false;
	private ShoppingItemListAdapter adapter;

	private int listId;
	private BigDecimal totalCost;
	/**
	 * The last amount given to addFunds, kept so updateCurrency can reformat the budget when the
	 * currency changes.
	 */
	private BigDecimal funds;
	private TextView listName;

	/**
	 * The order must match the colour switch in the spinner listener and the index chain in
	 * TitleClickListener: position 0 is "Red" and maps to "red", up to 6 for "Pink".
	 */
	private static final String[] colorItems = new String[]{
        "Red", "Orange", "Yellow", "Green", "Blue", "Purple", "Pink"
	};
	private static final DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG);
	
	private String colorChoice;
	private Spinner spinnerColor;

    private String currencyTypeChoice;
    private Spinner spinnerCurrency;
    /**
     * labels and values run in parallel: the same index holds a currency's spinner text and its
     * currency code.
     */
    private String[] labels;
    private String[] values;

	private Interpolator interpolator = new AnticipateOvershootInterpolator();
	
	/**
	 * Moves the dragged item by remove then insert. With [A,B,C,D], from 0 and to 2, removing
	 * gives [B,C,D] and inserting at 2 gives [B,C,A,D]. Equal positions are skipped.
	 */
	private DragSortListView.DropListener onDrop =
	    	        new DragSortListView.DropListener() {
                        @Override
	    	            public void drop(int from, int to) {
	    	                if (from != to) {
	    	                    ShoppingItem item = adapter.getItem(from);
	    	                    adapter.remove(item);
	    	                    adapter.insert(item, to);
	    	                }
	    	            }
	    	        };

    private DragSortController mController;
    /**
     * Passed to setDragInitMode in buildController, so it has to be set before onCreateView runs
     * to have any effect.
     */
    public int dragStartMode = 0;

    /**
     * Drags start only from the child view with id imageView1. Removal is off, so the controller
     * only reorders items.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.imageView1);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(dragStartMode);
        return controller;
    }
	
	public static String getCustomDateString(Date now) {
		return dateFormat.format(now);
	}
    /**
     * The list id must be present in the arguments and the host must be a ShoppingListActivity,
     * because both casts and the lookup come before the list is used.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		rootView = (ViewGroup) inflater.inflate(R.layout.list_fragment,
				container, false);
		total = (TextView) rootView.findViewById(R.id.total_number);
		budget = (TextView) rootView.findViewById(R.id.budget_number);
		date = (TextView) rootView.findViewById(R.id.date);
		listName = (TextView) rootView.findViewById(R.id.list_name);
		plusImage = (FlipImageView) rootView.findViewById(R.id.circle_image);
		addBox = rootView.findViewById(R.id.add_box);
		titleBox = rootView.findViewById(R.id.title_box);
		nameEdit = (EditText) rootView.findViewById(R.id.name_edit);
		fundsEdit = (EditText) rootView.findViewById(R.id.funds_edit);
		// The funds field gets both a text listener and an input filter, each built with two
		// decimal places.
		fundsEdit.addTextChangedListener(new DecimalPlaceListener(2));
		titleEdit = (EditText) rootView.findViewById(R.id.title_edit);
		header = (LinearLayout) rootView.findViewById(R.id.header);
		spinnerColor = (Spinner) rootView.findViewById(R.id.spinner_color);
		spinnerCurrency = (Spinner) rootView.findViewById(R.id.spinner_currency);
		plusImage.setOnFlipListener(new FlipListener());
		plusImage.setRotationXEnabled(true);
		plusImage.setRotationYEnabled(false);
		plusImage.setRotationZEnabled(false);
		header.bringToFront();
		fundsEdit.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2) });

		
		listId = getArguments().getInt(LIST_ID_KEY);
		shoppingList = ((ShoppingListActivity) getActivity()).getList(listId);

		list = (DragSortListView) rootView.findViewById(R.id.list_items);

		imageLoader = ((ShoppingListActivity) getActivity()).getImageLoader();
		
        // The plus image shows the new icon on its front and the accept icon on its back, tinted
        // with the list's colour.
        imageLoader.displayImage(plusImage, R.drawable.ic_action_new,
				R.drawable.ic_action_accept, R.color.light_grey, shoppingList.getColour(), false);

		adapter = new ShoppingItemListAdapter(list, this,
				this.getActivity(), R.layout.item_layout, shoppingList.getItems(),
				listId);
		list.setAdapter(adapter);
		listName.setText(shoppingList.getListName());

		plusImage.setOnClickListener(new AddClickListener());

		header.setOnClickListener(new TitleClickListener());

		// Spinner Drop down
        ArrayAdapter<String> adapterSpinColor = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, colorItems){
            // The font is loaded once for each adapter. Both the closed and the drop-down views
            // apply it, and the cast relies on the simple spinner layouts having a TextView root.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/CaviarDreams.ttf");

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(typeface);
                return  v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(typeface);
                return  v;
            }
        };

        List<Currency> currencies = SettingsFragment.getAvailableCurrencies();
        labels = new String[currencies.size()];
        values = new String[currencies.size()];
        int i=0;
        // If Currency.getSymbol for the default locale is just the code, the label is the code
        // alone. Otherwise it reads like "$ - USD", while values keeps "USD".
        for (Currency currency: currencies){
            if (currency.getSymbol().equals(currency.getCurrencyCode()))
                labels[i] = currency.getSymbol();
            else labels[i] = currency.getSymbol() + " - " + currency.getCurrencyCode();
            values[i] = currency.getCurrencyCode();
            i++;
        }
        ArrayAdapter<String> adapterSpinCurrency = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, labels ){
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/CaviarDreams.ttf");

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(typeface);
                return  v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(typeface);
                return  v;
            }
        };

		adapterSpinColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerColor.setAdapter(adapterSpinColor);
        spinnerColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The lowercase names are the ones the activity and image loader take. The new
                // colour tints only the front of the plus image as a preview; it is saved only
                // when the title tick is pressed.
                switch(position){
                    case 0: colorChoice = "red"; break;
                    case 1: colorChoice = "orange"; break;
                    case 2: colorChoice = "yellow"; break;
                    case 3: colorChoice = "green"; break;
                    case 4: colorChoice = "blue"; break;
                    case 5: colorChoice = "purple"; break;
                    case 6: colorChoice = "pink"; break;
                }
                imageLoader.setFrontColor(plusImage, R.drawable.ic_action_new,
                        R.color.light_grey, colorChoice, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        adapterSpinCurrency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(adapterSpinCurrency);
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only held here; TitleTickClickListener writes it to the list.
                currencyTypeChoice = values[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

		// Shows the stored funds. Because addFunds writes through the activity and calls setDate,
		// creating the view also writes the same funds back and sets the list's date to now.
		addFunds(shoppingList.getFunds());
		
		ActionBar bar = getActivity().getActionBar();
	    bar.setBackgroundDrawable(new ColorDrawable(ShoppingListActivity.getColorFromName(this.getActivity(),
                shoppingList.getColour())));

		// Scrolling closes any item left swiped open.
		list.setOnScrollListener(makeScrollListener());

        // The controller has to be both the float view manager and the touch listener for drag
        // handles to start drags.
        mController = buildController(list);
        list.setFloatViewManager(mController);
        list.setOnTouchListener(mController);

        list.setDragEnabled(true);

        list.setDropListener(onDrop);

		return rootView;
	}
	
	/**
	 * Sets the interpolator and duration on each click, before the flip animation starts.
	 */
	public class FlipListener implements FlipImageView.OnFlipListener {
		@Override
		public void onClick(FlipImageView view) {
			plusImage.setInterpolator(interpolator);
			plusImage.setDuration(ANIMATION_DURATION);
		}

		@Override
		public void onFlipEnd(FlipImageView view) {
		}

		@Override
		public void onFlipStart(FlipImageView view) {
		}
	};

	/**
	 * Returns a listener that compares each scroll report with the previous one and closes opened
	 * items when the first visible position or visible count changes. isFirstItem and isLastItem
	 * use hysteresis. isLastItem is set at the bottom and cleared one row above it: with 20 items,
	 * first 12 and count 8 gives 20, which sets it; first 11 gives 19, which clears it.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		
	
		  return new AbsListView.OnScrollListener() {
		   
		   private int firstVisibleItem = 0;
		   private int visibleItemCount = 0;
           private boolean isFirstItem = false;
           private boolean isLastItem = false;
		   
		   @Override
		   public void onScrollStateChanged(AbsListView absListView, 
		     int scrollState) {
		   }
		   
		   @Override
		   public void onScroll(AbsListView view, int firstVisibleItem,
		     int visibleItemCount, int totalItemCount) {
		    
		    // The fields still hold the previous report here; they are overwritten just after this
		    // check.
		    if(this.firstVisibleItem != firstVisibleItem
		      || this.visibleItemCount != visibleItemCount) {
		     closeOpenedItems();
		    }
		    
		    this.firstVisibleItem = firstVisibleItem;
		    this.visibleItemCount = visibleItemCount;
            
            if(isFirstItem) {
                if(firstVisibleItem==1) {
                    isFirstItem = false;
                }
            } else if(firstVisibleItem==0) {
                isFirstItem = true;
            }

            if(isLastItem) {
                if(firstVisibleItem+visibleItemCount==totalItemCount-1) {
                    isLastItem = false;
                }
            } else if(firstVisibleItem+visibleItemCount>=totalItemCount) {
                isLastItem = true;
            }

		   }
		  };
		 }
	
	/**
	 * Child views are indexed from the first visible row, so position i is child i - start. With
	 * start 5, position 7 is child 2. Each item layout must contain a view with id front.
	 */
	void closeOpenedItems() {
		 if(list != null){
		  int start = list.getFirstVisiblePosition();
		  int end = list.getLastVisiblePosition();
		  
		  for(int i=start; i<=end; i++) {
		   if(adapter.isOpen(i)) {
		    
		    View view = list.getChildAt(i-start)
		      .findViewById(R.id.front);
		    closeAnimate(view, i);
		   
		   }
		  }
		 }
		}
		
		/**
		 * Runs the reveal animation in reverse, using the view's width as the swipe distance, the
		 * adapter's opened state and the system short animation time.
		 */
		private void closeAnimate(View view, int position) {
		  SwipeOnTouchListener.generateRevealAnimate(
		    view, // container
		    true, // isClose
		    position, // position
		    view.getWidth(), // swipeDistance
		    adapter.getOpened(),
		    getResources().getInteger( // animationTime
		      android.R.integer.config_shortAnimTime)
		    );
	}
	
	
	/**
	 * Saves the current time through the activity as the list's date and shows it in the long date
	 * style.
	 */
	public void setDate() {
		Date now = new Date();
		((ShoppingListActivity) getActivity()).setDate(listId, now);
		String dateString = getCustomDateString(now);
		date.setText(dateString);
	}
	
	/**
	 * The total is recomputed from shoppingList after the activity deletes the item; the date is
	 * not changed.
	 */
	public void deleteItem(ShoppingItem item) {
		long itemId = item.getId();
		((ShoppingListActivity) getActivity()).deleteAnItem(itemId, listId);
		this.calculateTotalCost();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The adapter is not notified here; AddTickClickListener calls adapter.rebuildMap after this.
	 */
	public void addItem(ShoppingItem item) {
		((ShoppingListActivity) getActivity()).addItemToShoppingList(item, listId);
		this.calculateTotalCost();
	}
	
	public void addValue(long itemId, BigDecimal cost) {
		
		((ShoppingListActivity) getActivity()).addValue(itemId, cost, listId);
		
		this.calculateTotalCost();
		setDate();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * toAdd is a change, but the activity receives the new absolute quantity, clamped to at least
	 * 1: quantity 1 with toAdd -1 gives 0, which becomes 1.
	 */
	public void addQuantity(ShoppingItem item, int toAdd) {

		long itemId = item.getId();
		int quantity = item.getQuantity();
		quantity += toAdd;
		if (quantity < 1) quantity = 1;
		
		((ShoppingListActivity) getActivity()).addQuantity(itemId, quantity, listId);
		
		this.calculateTotalCost();
		setDate();
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the funds with the given amount rather than adding to them, then shows the amount
	 * formatted in the list's currency.
	 */
	public void addFunds(BigDecimal toAdd) {
		
		funds = toAdd;
		String amount = CostFormatter.format(shoppingList.getCurrency(), toAdd);
		budget.setText(amount);
		((ShoppingListActivity) getActivity()).addFunds(listId, toAdd);
		this.calculateTotalCost();
		setDate();
	}
	
	/**
	 * The total comes from shoppingList.getTotalCost, not from adding up the adapter's rows.
	 */
	private void calculateTotalCost() {

		totalCost = shoppingList.getTotalCost();
		String cost = CostFormatter.format(shoppingList.getCurrency(), totalCost);
		total.setText(cost);
		
	}
	
	public void editName(long itemId, String value) {
		((ShoppingListActivity) getActivity()).changeName(itemId, value, listId);
		
		setDate();
		adapter.notifyDataSetChanged();
	}
	
	public int getListId() {
		return listId;
	}
	
	/**
	 * Reads the colour from the activity by list id, not from the shoppingList field.
	 */
	public String getColour() {
		return ((ShoppingListActivity) this.getActivity()).getColour(listId);
	}
	
	public void editListName(String titleString) {
		listName.setText(titleString);
		((ShoppingListActivity) getActivity()).editListName(titleString, listId);
	}

    /**
     * Reformats the budget and total in the list's current currency. The null check covers a call
     * made before onCreateView has built the adapter.
     */
    public void updateCurrency() {
        String cost = CostFormatter.format(shoppingList.getCurrency(), funds);
        budget.setText(cost);
        calculateTotalCost();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

	public boolean isEditOpen() {
		return editIsOpen;
	}
	
	public boolean isDropBoxOpen() {
		return boxIsOpen;
	}
	
	/**
	 * Four-argument ScaleAnimation pivots at the top, so the box grows downward from 0 to full
	 * height. fillAfter keeps the final frame, and the header is raised again so it stays drawn
	 * above the box.
	 */
	private void showLabel(View mLabel) {
		boxIsOpen = true;
		plusImage.setFlipped(true, true);
		mLabel.setVisibility(View.VISIBLE);
		mLabel.bringToFront();
		header.bringToFront();
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		scale.setDuration(ANIMATION_DURATION);
		scale.setFillAfter(true);
		mLabel.startAnimation(scale);
	}

	/**
	 * Closes whichever box dropDownBoxView holds and drops an unsaved colour preview by restoring
	 * the list's colour. It also resets open and the plus listener, which the one-argument form
	 * leaves to its callers.
	 */
	public void hideLabel() {
		imageLoader.setFrontColor(plusImage, R.drawable.ic_action_new,
				R.color.light_grey, shoppingList.getColour(), true);
        colorChoice = shoppingList.getColour();
		plusImage.setFlipped(false, true);
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
		scale.setDuration(ANIMATION_DURATION);
		scale.setFillAfter(true);
		scale.setAnimationListener(new AnimListener(dropDownBoxView));
		dropDownBoxView.startAnimation(scale);
		boxIsOpen = false;
		open = false;
        plusImage.setOnClickListener(new AddClickListener());
	}

	/**
	 * Does only the shrink and the flag. open and the plus image's click listener stay as they
	 * are, so the callers reset them.
	 */
	public void hideLabel(View mLabel) {
		plusImage.setFlipped(false, true);
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
		scale.setDuration(ANIMATION_DURATION);
		scale.setFillAfter(true);
		scale.setAnimationListener(new AnimListener(mLabel));
		mLabel.startAnimation(scale);
		boxIsOpen = false;
	}

	/**
	 * Finishes a shrink started by either hideLabel form for the box it was made with.
	 */
	public class AnimListener implements Animation.AnimationListener {
		public AnimListener(View mLabel) {
			this.mLabel = mLabel;
		}

		private View mLabel;

		@Override
		public void onAnimationEnd(Animation animation) {
			// The view is hidden only after the shrink finishes, so the animation stays visible. The
			// finished animation is then cleared, or the hidden box would still take touches.
			mLabel.setVisibility(View.GONE);
			mLabel.clearAnimation();
			// Redraws the rows once the box is gone.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Before opening the title box, sets both spinners to the list's saved colour and currency, so
	 * the box starts with the current values.
	 */
	public class TitleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!open) {
				
				// 3 ("green") is the default when the list's colour matches none of the names.
				int index = 3;
				if ("red".equals(shoppingList.getColour())) {
					index = 0;
				} else if ("orange".equals(shoppingList.getColour())) {
					index = 1;
				} else if ("yellow".equals(shoppingList.getColour())) {
					index = 2;
				} else if ("green".equals(shoppingList.getColour())) {
					index = 3;
				} else if ("blue".equals(shoppingList.getColour())) {
					index = 4;
				} else if ("purple".equals(shoppingList.getColour())) {
					index = 5;
				} else if ("pink".equals(shoppingList.getColour())) {
					index = 6;
				}
				
				spinnerColor.setSelection(index);

                // This local list hides the DragSortListView field of the same name. indexOf
                // returns -1 when the list's code is not among values.
                List<String> list = Arrays.asList(values);
                int position = list.indexOf(shoppingList.getCurrencyCode());
                spinnerCurrency.setSelection(position);

				showLabel(titleBox);
				dropDownBoxView = titleBox;
				plusImage.setOnClickListener(new TitleTickClickListener());
				open = true;
			}

		}

	}
	
	/**
	 * Opens the add box and turns the plus image into a tick that confirms the new item.
	 */
	public class AddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!open) {
				showLabel(addBox);
				dropDownBoxView = addBox;
				plusImage.setOnClickListener(new AddTickClickListener());
				open = true;
			}

		}
	}
	
	/**
	 * Hides the keyboard and shrinks the box first, then adds an item only if the name is not
	 * blank. The name is kept untrimmed. Its id comes from getNewItemId over every list the
	 * activity holds.
	 */
	public class AddTickClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			InputMethodManager imm = (InputMethodManager) ShoppingListFragment.this.getActivity()
	                .getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
			
			hideLabel(addBox);
			
			if (!nameEdit.getText().toString().trim().isEmpty()) {
				
				String name = nameEdit.getText().toString();
				long newItemId = ShoppingListActivity.getNewItemId(((ShoppingListActivity) getActivity()).getAllLists());
				
				addItem(new ShoppingItem(name, newItemId));
				
				// Called after addItem so the adapter's map includes the new item.
				adapter.rebuildMap();
			}
			nameEdit.setText("");
			open = false;
			plusImage.setOnClickListener(new AddClickListener());
		}
	}
	
	/**
	 * Applies the title, then the colour, the currency and the funds. Each one is applied only
	 * when it was given, and each pending choice is nulled after use.
	 */
	public class TitleTickClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) ShoppingListFragment.this.getActivity()
	                .getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
			
			hideLabel(titleBox);
			
			if (!titleEdit.getText().toString().trim().isEmpty()) {
				
				String title = titleEdit.getText().toString();
				editListName(title);

			}

			if (colorChoice != null) {

				((ShoppingListActivity) getActivity()).setColor(listId, colorChoice);
				ActionBar bar = getActivity().getActionBar();
				bar.setBackgroundDrawable(new ColorDrawable(ShoppingListActivity.getColorFromName(ShoppingListFragment.this.getActivity(),
                        colorChoice)));
                // The back (tick) side of the plus image takes the new colour as well, so the next
                // flip shows it.
                imageLoader.setBackColor(plusImage, R.drawable.ic_action_accept,
                R.color.light_grey, colorChoice, false);
                colorChoice = null;
			}

            if (currencyTypeChoice != null) {
                ((ShoppingListActivity) getActivity()).setCurrency(listId, currencyTypeChoice);
                // This reformats the old funds in the new currency; a new budget entered in the
                // same box then replaces them below.
                updateCurrency();
                currencyTypeChoice = null;
            }

			if (!fundsEdit.getText().toString().trim().isEmpty()) {

			String budget = fundsEdit.getText().toString();

            // With setParseBigDecimal the parse returns a BigDecimal rather than a double, so
            // "12.50" stays exactly 12.50. The pattern does not limit how many decimals are read.
            DecimalFormat df = new DecimalFormat("#0.00");
            df.setParseBigDecimal(true);
			try {
				if (!budget.trim().isEmpty())
					addFunds((BigDecimal) df.parse(budget));

			} catch (ParseException e) {
				// Funds with no digits, such as ".", are left as they were.
			}
			}

			// Both fields are cleared so the next opening starts blank.
			titleEdit.setText("");
			fundsEdit.setText("");
			open = false;
			plusImage.setOnClickListener(new AddClickListener());
		}
	}

	/**
	 * Returns to the closed state without any animation; it neither hides nor shrinks an open box.
	 */
	public void resetListeners() {
		boxIsOpen = false;
		open = false;
		plusImage.setOnClickListener(new AddClickListener());
	}

	/**
	 * Milliseconds, used by the flip and by both the grow and the shrink animations.
	 */
	private static final int ANIMATION_DURATION = 250;
	
	
	
	
}
