/*
 * Hosts a navigation drawer of shopping-list cards beside a content area that shows one
 * ShoppingListFragment for the selected list. All lists live in an insertion-ordered map, loaded
 * from ShoppingListDataSource on create and written back to it on every pause. Fragments read and
 * change list data by list id through the public accessors, and each change refreshes the drawer
 * adapter. Selecting, adding or deleting a list swaps the fragment in content_frame, and selecting
 * or adding does so only after the drawer closes, by temporarily replacing the drawer listener. A
 * hand-kept stack of earlier fragments lets Back return to previously shown lists before the
 * activity finishes.
 */
package com.torverex.shoppinglist;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.tundem.aboutlibraries.Libs;
import com.tundem.aboutlibraries.ui.LibsActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShoppingListActivity extends FragmentActivity {

    /**
     * Keys for the saved-state bundle; LIST_ID_KEY also names the fragment argument that tells
     * each ShoppingListFragment which list it shows.
     */
    private static final String DRAWER_POSITION_KEY = "drawerPosition";
    private static final String LIST_ID_KEY = "listId";
    public static final String ENTERED_CURRENCY_KEY = "pound";
    /**
     * Keyed by list id. Its iteration order is the drawer order, so a drawer position is an index
     * into values(); newList rebuilds the map to put a new list first.
     */
    private LinkedHashMap<Integer, ShoppingList> allLists;
    /**
     * At most one fragment per list id, reused when a list is reselected so its state survives;
     * entries of deleted lists are removed.
     */
    private Map<Integer, ShoppingListFragment> allFrags = new HashMap<Integer, ShoppingListFragment>();
    private DrawerDynamicListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * The fragment shown in content_frame. After every list is deleted it still refers to the
     * removed fragment until a new list is added.
     */
    public ShoppingListFragment currentFragment;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private ImageLoader imageLoader;
    private DrawerListAdapter mDrawerListAdapter;
    /**
     * Fragments to return to on Back, most recent last; backBackStack pops from the end.
     */
    private List<ShoppingListFragment> backStack = new ArrayList<ShoppingListFragment>();
    /**
     * Kept in step by the toggle's open and close callbacks and read by onBackPressed.
     */
    public boolean drawerIsOpen = false;
    public boolean failedToClose = false;

    @Override
    protected void onPause() {
        // The whole map is written on each pause, so the mutators below need no save of their own.
        ShoppingListDataSource dataSource = new ShoppingListDataSource(this);
        dataSource.update(allLists);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar title view is looked up by its resource name in the android package, then
        // given a white colour and the bundled font.
        TextView abTitle = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", "android"));
        abTitle.setTextColor(Color.WHITE);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/CaviarDreams_Bold.ttf");
        abTitle.setTypeface(type);
        ActionBar bar = getActionBar();
        // The colour preference holds a colour resource name, turned into a colour value by
        // getColorFromName.
        bar.setBackgroundDrawable(new ColorDrawable(getColorFromName(this, SettingsActivity.getColorPref(this))));
        setContentView(R.layout.list_activity);

        ShoppingListDataSource dataSource = new ShoppingListDataSource(this);
        allLists = dataSource.getShoppingLists();

        // Draws the coloured circles on the drawer cards in DrawerListAdapter.getView.
        imageLoader = new ImageLoader(this, R.dimen.image_height);
        int drawerPosition = 0;
        int listId = 0;
        // A fresh start, or a recreate after every list was deleted, with no stored lists creates
        // one so there is always a first list to show. Drawer position 0 is that first list.
        if(savedInstanceState == null || allLists.keySet().isEmpty()) {
            if(allLists.keySet().isEmpty()) {
                newList(true);
            }
            // Values are copied into a list to take the first one by position, which is the list
            // drawer position 0 shows.
            List<ShoppingList> shoppingLists = new ArrayList<ShoppingList>(allLists.values());
            listId = shoppingLists.get(0).getListId();
        } else {
            // On a recreate, both keys come from onSaveInstanceState, which writes the list id and
            // the checked drawer position together.
            listId = savedInstanceState.getInt(LIST_ID_KEY);
            drawerPosition = savedInstanceState.getInt(DRAWER_POSITION_KEY);
        }
        // The first fragment is added rather than replaced, and cached in allFrags so selecting
        // its list later reuses this instance.
        currentFragment = new ShoppingListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(LIST_ID_KEY, listId);
        currentFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, currentFragment)
                .commit();
        allFrags.put(listId, currentFragment);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.requestDisallowInterceptTouchEvent(true);
        mDrawerList = (DrawerDynamicListView) findViewById(R.id.left_drawer);
        ImageView addButton = (ImageView) findViewById(R.id.add_image_drawer);
        addButton.setOnClickListener(new AddClickListener());
        // The adapter is built only after allLists is loaded and, if needed, seeded, because its
        // constructor snapshots allLists.
        mDrawerListAdapter = new DrawerListAdapter(this, R.layout.drawer_list_item);
        mDrawerList.setAdapter(mDrawerListAdapter);
        mDrawerList.setShoppingLists(allLists);
        mDrawerList.setDrawerLayout(mDrawerLayout);
        mDrawerList.setOnItemClickListener(new SelectClickListener());
        // On a fresh start drawerPosition stays 0, matching the first list chosen above.
        mDrawerList.setItemChecked(drawerPosition, true);
        mTitle = getTitle();
        mDrawerTitle = getResources().getText(R.string.drawer_open);
        // Swaps the action bar title between the activity title and the drawer title and records
        // drawerIsOpen. The select and add listeners replace it for one close, call its
        // onDrawerClosed themselves, then put it back.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,  R.drawable.ic_navigation_drawer, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                drawerIsOpen = false;
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerIsOpen = true;
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

            mDrawerLayout.setDrawerListener(mDrawerToggle);
        // With readAgain false, defaults from the settings XML are applied only if they were never
        // set, so SettingsActivity getters have values before newList reads them.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes clicks on the home button to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle your other action bar items...
        if (item.getItemId() == R.id.action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            return true;
        }

        if(item.getItemId() == R.id.about) {
            // Opens the library's about screen; the extras pass the app's string field names, the
            // library list and display options. This branch then falls through to return false.
            Intent i = new Intent(getApplicationContext(), LibsActivity.class);
            i.putExtra("ABOUT_LIBRARIES_FIELDS", Libs.toStringArray(R.string.class.getFields()));
            i.putExtra("ABOUT_LIBRARIES_LIBS", new String[] {"picasso"} );
            i.putExtra("ABOUT_LIBRARIES_VERSION", true);
            i.putExtra("ABOUT_LIBRARIES_LICENSE", true);
            i.putExtra("ABOUT_LIBRARIES_TITLE", "About");
            i.putExtra("ABOUT_LIBRARIES_THEME", android.R.style.Theme_Holo_Light_DarkActionBar);
            startActivity(i);
        }

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Values are copied so the checked position can be turned into a list id.
        List<ShoppingList> shoppingLists = new ArrayList<ShoppingList>(allLists.values());
        // The drawer shows allLists in order, so the checked drawer position is the list's index.
        int position = mDrawerList.getCheckedItemPosition();
        // Nothing is written, not even the superclass state, unless the index is below the list
        // count, as when every list has been deleted.
        if(position < shoppingLists.size()) {
            int listId = shoppingLists.get(position).getListId();
            outState.putInt(LIST_ID_KEY, listId);
            outState.putInt(DRAWER_POSITION_KEY, mDrawerList.getCheckedItemPosition());
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Called after restore so the drawer indicator matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Because failedToClose is set just above, the second branch hides the label whenever the
        // drop box is open, whatever the drawer or edit state; only when it is closed does Back
        // pop the stack.
        failedToClose = true;
        if(currentFragment != null) {
            if(!drawerIsOpen && !currentFragment.isEditOpen() && currentFragment.isDropBoxOpen()) {
                currentFragment.hideLabel();
                failedToClose = false;
            } else if(failedToClose && currentFragment.isDropBoxOpen()) {
                currentFragment.hideLabel();
                failedToClose = false;
            } else {
                backBackStack();
            }
        } else {
            backBackStack();
        }
    }

    /**
     * Pops the most recent fragment and shows it in place of the current one, which is removed
     * rather than hidden but stays in allFrags for reuse. An empty stack finishes the activity.
     */
    private void backBackStack() {
        failedToClose = false;
        if(!backStack.isEmpty()) {
            ShoppingListFragment newFragment = backStack.remove(backStack.size() - 1);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.slide_out_left, R.anim.slide_in_from_left, R.anim.fade_out);
            transaction.replace(R.id.content_frame, newFragment);
            if(currentFragment != null) {
                transaction.remove(currentFragment);
            }
            transaction.show(newFragment);
            transaction.commit();
            currentFragment = newFragment;
            // The snapshot is refreshed first; the loop then finds the popped fragment's list by
            // id, since a drawer position is its index in allLists order. If the list no longer
            // exists, the checked item is left as it was.
            mDrawerListAdapter.rebuildMap();
            List<ShoppingList> lists = new ArrayList<ShoppingList>(allLists.values());
            for(int i = 0; i < lists.size(); i++) {
                ShoppingList shoppingList = lists.get(i);
                if(shoppingList.getListId() == currentFragment.getListId()) {
                    mDrawerList.setItemChecked(i, true);
                    break;
                }
            }
        } else {
            finish();
        }
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Every per-list accessor below assumes listId is a key of allLists; an unknown id gives null
     * here and a NullPointerException in the others.
     */
    public ShoppingList getList(int listId) {
        return allLists.get(listId);
    }

    /**
     * Each mutator changes the model and then notifies the adapter, whose override re-snapshots
     * allLists so drawer cards show new names, totals and budgets.
     */
    public void addItemToShoppingList(ShoppingItem enteredItem, int listId) {
        allLists.get(listId).addItem(enteredItem);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    public void addValue(long itemId, BigDecimal cost, int listId) {
        allLists.get(listId).getItem(itemId).setCost(cost);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    public void addQuantity(long itemId, int quantity, int listId) {
        allLists.get(listId).getItem(itemId).setQuantity(quantity);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    /**
     * The URL is cleared so the drawer card searches for an image matching the new name instead of
     * showing the old one.
     */
    public void changeName(long itemId, String name, int listId) {
        allLists.get(listId).getItem(itemId).setName(name);
        allLists.get(listId).getItem(itemId).setUrl(null);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    public void deleteAnItem(long itemId, int listId) {
        allLists.get(listId).remove(itemId);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    public String getCurrency(int listId) {
        return allLists.get(listId).getCurrency();
    }

    public void setCurrency(int listId, String currencyType) {
        allLists.get(listId).setCurrencyCode(currencyType);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    public BigDecimal getFunds(int listId) {
        return allLists.get(listId).getFunds();
    }

    public void addFunds(int listId, BigDecimal value) {
        allLists.get(listId).setFunds(value);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    public String getColour(int listId) {
        return allLists.get(listId).getColour();
    }

    public void setColor(int listId, String color) {
        allLists.get(listId).setColour(color);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    public void setDate(int listId, Date date) {
        allLists.get(listId).setDate(date);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    public Date getDate(int listId) {
        return allLists.get(listId).getDate();
    }

    public void editListName(String newName, int listId) {
        allLists.get(listId).setListName(newName);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    public String getListName(int listId) {
        return allLists.get(listId).getListName();
    }

    /**
     * The new id is one more than the largest key, so ids {1, 4} give 5 and an empty map gives 1.
     * When startUp is true the UI work is skipped, as onCreate calls this before the adapter
     * exists.
     */
    public int newList(boolean startUp) {
        String title = SettingsActivity.getTitlePref(this);
        String color = SettingsActivity.getColorPref(this);
        String currency = SettingsActivity.getCurrencyPref(this);
        // The budget preference is parsed as a decimal string; a value that is not a number makes
        // the BigDecimal constructor throw NumberFormatException.
        BigDecimal budget = new BigDecimal(SettingsActivity.getBudgetPref(this));
        Set<Integer> keySet = allLists.keySet();
        int max = 0;
        for(Integer key : keySet) {
            if(key > max) {
                max = key;
            }
        }
        ArrayList<ShoppingItem> items = new ArrayList<ShoppingItem>();
        ShoppingList shoppingList = new ShoppingList(max + 1, budget, color, new Date(), currency, title, items);
        // The map keeps insertion order, so existing entries are copied out, the map is cleared,
        // and the new list is inserted before them. This puts it at drawer position 0 and shifts
        // every other list down by one.
        List<Map.Entry<Integer, ShoppingList>> rest = new ArrayList<Map.Entry<Integer, ShoppingList>>();
        for(Map.Entry<Integer, ShoppingList> entry : allLists.entrySet()) {
            rest.add(entry);
        }
        allLists.clear();
        allLists.put(shoppingList.getListId(), shoppingList);
        for(Map.Entry<Integer, ShoppingList> entry : rest) {
            allLists.put(entry.getKey(), entry.getValue());
        }
        if(!startUp) {
            ActionBar bar = getActionBar();
            // The action bar takes the new list's colour, and the adapter's map and snapshot are
            // rebuilt for the shifted positions.
            bar.setBackgroundDrawable(new ColorDrawable(getColorFromName(this, color)));
            mDrawerListAdapter.rebuildMap();
            mDrawerListAdapter.notifyDataSetChanged();
        }
        return shoppingList.getListId();
    }

    /**
     * The colour name must match a colour resource in the app package; an unknown name resolves to
     * identifier 0, and getColor then throws Resources.NotFoundException.
     */
    public static int getColorFromName(Context context, String color) {
        return context.getResources().getColor(context.getResources()
                .getIdentifier(color, "color", "com.torverex.shoppinglist"));
    }

    /**
     * Only the model is changed here; DeleteClickListener handles fragments, the back stack and
     * the checked position.
     */
    public void deleteList(int listId) {
        allLists.get(listId).getItems().clear();
        allLists.remove(listId);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    /**
     * Item ids are unique across all lists: the largest id anywhere plus one, so items 3 and 7
     * give 8 and no items give 1.
     */
    public static long getNewItemId(LinkedHashMap<Integer, ShoppingList> all) {
        long maxId = 0;
        for(ShoppingList list : all.values()) {
            for(ShoppingItem item : list.getItems()) {
                if(item.getId() > maxId) {
                    maxId = item.getId();
                }
            }
        }
        return maxId + 1;
    }


    /**
     * The switch is deferred until the drawer finishes closing, by installing a one-off
     * SelectDrawerListener before closing it.
     */
    public class SelectClickListener implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mDrawerLayout.setDrawerListener(new SelectDrawerListener(position));
            closeDrawer();
        }
    }

    // Switches to the selected list once the drawer has closed
    public class SelectDrawerListener implements DrawerLayout.DrawerListener {

        /**
         * The drawer position clicked, captured at click time and read once the drawer has closed.
         */
        private int position;

        public SelectDrawerListener(int position) {
            this.position = position;
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View view) {
            // The close is forwarded to the toggle so the title, menu and drawerIsOpen update, and
            // the toggle is reinstalled so later opens and closes behave as usual.
            mDrawerToggle.onDrawerClosed(view);
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // The position indexes the adapter's snapshot, which follows allLists order.
            ShoppingList list = (ShoppingList) mDrawerListAdapter.getItem(position);
            ShoppingListFragment newFragment = allFrags.get(list.getListId());
            if(newFragment == null) {
                newFragment = new ShoppingListFragment();
                Bundle args = new Bundle();
                args.putInt(LIST_ID_KEY, list.getListId());
                newFragment.setArguments(args);
                allFrags.put(list.getListId(), newFragment);
            }
            // insert the fragment by replacing any existing fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.slide_out_left, R.anim.slide_in_from_left, R.anim.fade_out);
            transaction.replace(R.id.content_frame, newFragment);
            // The outgoing fragment is hidden, not removed, and stays cached in allFrags.
            if(currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.show(newFragment);
            transaction.commit();
            // Both fragments are removed before the outgoing one is pushed, so each fragment
            // appears at most once and the back stack never returns to the list just opened.
            // Reselecting the shown list pushes nothing.
            backStack.remove(currentFragment);
            backStack.remove(newFragment);
            if(newFragment != currentFragment) {
                backStack.add(currentFragment);
            }
            currentFragment = newFragment;
            mDrawerList.setItemChecked(position, true);
        }
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }

    public LinkedHashMap<Integer, ShoppingList> getAllLists() {
        return allLists;
    }

    /**
     * Backs the drawer with shoppingLists, a snapshot of allLists values, and mIdMap, which maps
     * each list to its index to give item ids. notifyDataSetChanged refreshes only the snapshot;
     * rebuildMap refreshes both and is called after lists are added, removed or reordered.
     */
    public class DrawerListAdapter extends BaseAdapter {

        private ArrayList<ShoppingList> shoppingLists;
        private HashMap<ShoppingList, Integer> mIdMap = new HashMap<ShoppingList, Integer>();
        private int resource;
        private Context context;

        public DrawerListAdapter(Context context, int resource) {
            this.resource = resource;
            shoppingLists = new ArrayList<ShoppingList>(allLists.values());
            this.context = context;
            for (int i = 0; i < shoppingLists.size(); i++) {
                mIdMap.put(shoppingLists.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            // Positions outside the range of mIdMap give -1; otherwise the id is the list's index
            // recorded at the last rebuild.
            long id = INVALID_ID;
            if (position >= 0 && position < mIdMap.size()) {
            ShoppingList item = (ShoppingList) getItem(position);
            id = mIdMap.get(item);
            }

            return  id;
        }

        private final int INVALID_ID = -1;

        public void rebuildMap() {
            mIdMap.clear();
            shoppingLists = new ArrayList<ShoppingList>(allLists.values());
            for (int i = 0; i < shoppingLists.size(); i++) {
                mIdMap.put(shoppingLists.get(i), i);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(resource, parent, false);
                holder.card = (LinearLayout) convertView.findViewById(R.id.list_card);
                holder.circle = (ImageView) convertView.findViewById(R.id.circle_image_drawer);
                holder.name = (TextView) convertView.findViewById(R.id.list_name);
                holder.delete = (CircleButton) convertView.findViewById(R.id.remove_list);
                holder.nameDrawer = (TextView) convertView.findViewById(R.id.list_name_drawer);
                holder.date = (TextView) convertView.findViewById(R.id.date_drawer);
                holder.budget = (TextView) convertView.findViewById(R.id.budget_number_drawer);
                holder.total = (TextView) convertView.findViewById(R.id.total_number_drawer);
                holder.cardList = (LinearLayout) convertView.findViewById(R.id.card_list_items);
                holder.quantity = (TextView) convertView.findViewById(R.id.item_quantity_card);
                holder.manyCost = (TextView) convertView.findViewById(R.id.many_items_cost_card);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(shoppingLists.get(position).getListName());
            holder.nameDrawer.setText(shoppingLists.get(position).getListName());
            String formattedDate = ShoppingListFragment.getCustomDateString(shoppingLists.get(position).getDate());
            holder.date.setText(formattedDate);
            String currency = shoppingLists.get(position).getCurrency();
            String totalFormatted = CostFormatter.format(currency, shoppingLists.get(position).getTotalCost());
            holder.total.setText(totalFormatted);
            String budgetFormatted = CostFormatter.format(currency, shoppingLists.get(position).getFunds());
            holder.budget.setText(budgetFormatted);
            String color = shoppingLists.get(position).getColour();
            // The list's colour name is passed to the ImageLoader, which draws the card's circle
            // with the given icon.
            imageLoader.displayImage(holder.circle, R.drawable.ic_action_new, R.color.light_grey, color);
            holder.cardList.removeAllViews();
            int i = 0;
            for(ShoppingItem item : shoppingLists.get(position).getItems()) {
                // Only the first five items are shown; i counts the rows added, so the loop stops
                // before a sixth.
                if(i == 5) {
                    break;
                }
                View singleItem = inflater.inflate(R.layout.item_layout_drawer, parent, false);
                ImageView circleImage = (ImageView) singleItem.findViewById(R.id.circle_image);
                TextView name = (TextView) singleItem.findViewById(R.id.name_edit);
                TextView cost = (TextView) singleItem.findViewById(R.id.cost_edit);
                TextView itemQuantity = (TextView) singleItem.findViewById(R.id.item_quantity_card);
                TextView itemManyCost = (TextView) singleItem.findViewById(R.id.many_items_cost_card);
                name.setText(item.getName());
                String costFormatted = CostFormatter.format(currency, item.getCost());
                cost.setText(costFormatted);
                // items without a cost have no combined cost either
                BigDecimal many = item.getCost() == null ? null : item.getCost().multiply(new BigDecimal(item.getQuantity()));
                String manyCostFormatted = CostFormatter.format(currency, many);
                itemManyCost.setText(manyCostFormatted);
                itemQuantity.setText(String.valueOf(item.getQuantity()));
                getUrl(item, circleImage);
                holder.cardList.addView(singleItem);
                i++;
            }
            // A new listener is set on every bind, so a recycled card deletes the list it
            // currently shows and reports that list's position.
            holder.delete.setOnClickListener(new DeleteClickListener(shoppingLists.get(position).getListId(), position));
            return convertView;
        }

        /**
         * A stored URL is loaded straight into the circle. Otherwise an image search is sent for
         * the URL-encoded item name, and ItemUrlCallBack stores the first result so later binds
         * skip the search.
         */
        private void getUrl(ShoppingItem item, ImageView imageView) {
            if(item.getUrl() != null && !item.getUrl().isEmpty()) {
                Picasso.with(context).load(item.getUrl()).transform(new CircleTransform())
                        .error(R.drawable.cannot_download).into(imageView);
            } else {
                Ion.with(context)
                        .load( String.format(
                        ShoppingItemListAdapter.IMAGE_SEARCH_URL,
                        Uri.encode(item.getName()), 1))
                        .asJsonObject()
                        .setCallback(new ItemUrlCallBack(item, imageView));
            }
        }

        @Override
        public int getCount() {
            return shoppingLists.size();
        }

        @Override
        public Object getItem(int position) {
            // Gives null when there are no lists.
            return allLists.isEmpty() ? null : shoppingLists.get(position);
        }

        public class ViewHolder {
            public LinearLayout cardList;
            public LinearLayout card;
            public ImageView circle;
            public TextView name;
            public CircleButton delete;
            public TextView nameDrawer;
            public TextView date;
            public TextView budget;
            public TextView total;
            public TextView quantity;
            public TextView manyCost;
        }

        @Override
        public void notifyDataSetChanged() {
            shoppingLists = new ArrayList<ShoppingList>(allLists.values());
            super.notifyDataSetChanged();
        }

        public class ItemUrlCallBack implements FutureCallback<JsonObject> {

            private ShoppingItem item;
            private ImageView imageView;

            public ItemUrlCallBack(ShoppingItem item, ImageView imageView) {
                this.item = item;
                this.imageView = imageView;
            }

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                try {
                    if (e != null) {
                        throw e;
                    }
                    JsonArray results = result.getAsJsonObject("responseData").getAsJsonArray("results");
                    // The URL is kept on the item, so the next bind of this card loads it
                    // directly.
                    item.setUrl(results.get(0).getAsJsonObject().get("url").getAsString());
                    Picasso.with(context).load(item.getUrl()).transform(new CircleTransform())
                            .error(R.drawable.cannot_download).into(imageView);
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Like selection, creation waits until the drawer has closed, using a one-off listener that
     * then reinstalls the toggle.
     */
    public class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    mDrawerToggle.onDrawerClosed(view);
                    mDrawerLayout.setDrawerListener(mDrawerToggle);
                    // newList(false) puts the list at position 0 and refreshes the bar colour and
                    // adapter, which is why position 0 is checked and scrolled to below.
                    int listId = newList(false);
                    ShoppingListFragment newFragment = new ShoppingListFragment();
                    Bundle args = new Bundle();
                    args.putInt(LIST_ID_KEY, listId);
                    newFragment.setArguments(args);
                    allFrags.put(listId, newFragment);
                    // insert the fragment by replacing any existing fragment
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.fade_in, R.anim.slide_out_left, R.anim.slide_in_from_left, R.anim.fade_out);
                    transaction.replace(R.id.content_frame, newFragment);
                    if (currentFragment != null) {
                        transaction.hide(currentFragment);
                    }
                    transaction.show(newFragment);
                    transaction.commit();
                    backStack.remove(currentFragment);
                    // The fragment of a deleted list, left on screen when every list went, is not
                    // kept for Back.
                    if(allFrags.containsValue(currentFragment)) {
                        backStack.add(currentFragment);
                    }
                    currentFragment = newFragment;
                    mDrawerListAdapter.rebuildMap();
                    mDrawerList.setItemChecked(0, true);
                    mDrawerList.smoothScrollToPosition(0);
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {

                }
            });

            closeDrawer();
        }
    }

    /**
     * Holds the id and drawer position of the card the button belonged to when it was bound.
     */
    public class DeleteClickListener implements View.OnClickListener {

        private int listId;
        private int deletePosition;
        public DeleteClickListener(int listId, int position) {
            this.listId = listId;
            this.deletePosition = position;
        }

        @Override
        public void onClick(View v) {
            // The model is changed first, so allLists already lacks the list in every branch
            // below, while the checked position still refers to the drawer as it was before the
            // delete.
            deleteList(listId);
            int currentPosition = mDrawerList.getCheckedItemPosition();
            int newPosition = currentPosition;

            // With no lists left, the shown fragment is removed and the cache entry and back stack
            // are cleared; the content area stays empty until a list is added.
            if(allLists.isEmpty()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(currentFragment);
                allFrags.remove(listId);
                backStack.clear();
                transaction.commit();
            } else {
                // When the shown list is deleted, the list that slides into its index is shown, or
                // the one before it if the deleted list was last. For example, deleting index 2 of
                // three leaves size 2, so index 1 is shown.
                if(deletePosition == currentPosition) {
                    if(deletePosition == allLists.size()) {
                        newPosition = deletePosition - 1;
                    }
                    List<ShoppingList> lists = new ArrayList<ShoppingList>(allLists.values());
                    ShoppingList list = lists.get(newPosition);
                    ShoppingListFragment newFragment = allFrags.get(list.getListId());
                    if(newFragment == null) {
                        newFragment = new ShoppingListFragment();
                        Bundle args = new Bundle();
                        args.putInt(LIST_ID_KEY, list.getListId());
                        newFragment.setArguments(args);
                        allFrags.put(list.getListId(), newFragment);
                    }
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.fade_in, R.anim.slide_out_left, R.anim.slide_in_from_left, R.anim.fade_out);
                    transaction.replace(R.id.content_frame, newFragment);
                    // The deleted list's fragment is removed, not hidden, and dropped from the
                    // cache so it cannot come back through the back stack. The neighbour now
                    // shown leaves the back stack too.
                    transaction.remove(currentFragment);
                    transaction.show(newFragment);
                    transaction.commit();
                    backStack.remove(currentFragment);
                    backStack.remove(newFragment);
                    allFrags.remove(listId);
                    currentFragment = newFragment;
                } else {
                    // A deleted list above the checked one moves the checked position up by one.
                    // Wherever it lay, its fragment is dropped from the cache and the back stack.
                    if(deletePosition < currentPosition) {
                        newPosition = currentPosition - 1;
                    }
                    ShoppingListFragment deletedFragment = allFrags.remove(listId);
                    backStack.remove(deletedFragment);
                }
            }
            // The map and snapshot are rebuilt for the shortened list before the new position is
            // checked.
            mDrawerListAdapter.rebuildMap();
            mDrawerList.setItemChecked(newPosition, true);
        }

    }
}
