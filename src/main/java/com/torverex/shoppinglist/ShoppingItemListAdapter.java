/*
 * Binds shopping items to swipeable list rows, showing each item's name, unit cost, cost times
 * quantity, quantity and a picture. The picture comes from the item's stored URL, or else from an
 * image search whose first result is saved back into the item. Row buttons go to the owning
 * ShoppingListFragment, either directly for discard and quantity changes, or through cost and name
 * dialogs that target it. Row ids come from a map of items to their positions, which rebuildMap
 * refreshes after the list changes. A list of per-position open flags is shared with each row's
 * swipe listener.
 */
package com.torverex.shoppinglist;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.neopixl.pixlui.components.textview.TextView;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingItemListAdapter extends ArrayAdapter<ShoppingItem> {
    private final int INVALID_ID = -1;
    /**
     * Item to id, filled with each item's index at construction and again by rebuildMap; getItemId
     * reads it, and its size bounds the positions that count as valid there.
     */
    private HashMap<ShoppingItem, Integer> mIdMap = new HashMap<ShoppingItem, Integer>();
    private List<ShoppingItem> items;
    private FragmentActivity context;
    private ShoppingListFragment frag;
    private int itemLayoutId;
    private int listId;
    private ListView list;

    /**
     * One flag per position telling whether that row is swiped open; isOpen reads it, getOpened
     * returns it, and each row's SwipeOnTouchListener is handed this same list.
     */
    private ArrayList<Boolean> opened;

    public static final String ID_KEY = "id key";
    public static final String NAME_KEY = "name key";
    public static final String COST_KEY = "cost key";

    public static final String DISCARD = "discard";
    public static final String MINUS = "minus";
    public static final String ADD = "add";
    public static final String COST = "cost";
    public static final String NAME = "name";

    /**
     * The image search that item pictures come from, here and in the drawer's cards. The system
     * property shoppinglist.imageSearch points it elsewhere, such as the stand-in in stubs/search.
     */
    public static final String IMAGE_SEARCH_URL = System.getProperty("shoppinglist.imageSearch",
            "https://ajax.googleapis.com/ajax/services/search/images?v=1.0&q=%s&start=%d&imgsz=medium");

    /**
     * listId picks the list whose currency getView asks the activity for, and context must be a
     * ShoppingListActivity because getView casts it to one.
     */
    public ShoppingItemListAdapter(ListView list, ShoppingListFragment frag, FragmentActivity context,
                                   int itemLayoutId, List<ShoppingItem> items, int listId) {
        super(context, itemLayoutId, items);
        this.list = list;
        this.frag = frag;
        this.itemLayoutId = itemLayoutId;
        this.items = items;
        this.context = context;
        this.listId = listId;

        this.opened = new ArrayList<Boolean>();

        //Maps each of the ShoppingItems to an Integer. Lets us return an Id for an Item
        for (int i = 0; i < items.size(); i++) {
            // Ids are the starting positions, so three items get ids 0, 1 and 2, and every row
            // starts closed.
            mIdMap.put(items.get(i), i);
            opened.add(false);
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions outside zero to map size minus one give INVALID_ID, so asking for position 3
        // of a three-item map yields -1.
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }

        // Find the appropriate item and return its mapped id
        ShoppingItem item = getItem(position);
        return mIdMap.get(item);
    }

    /**
     * Renumbers ids from the current order of items, for use after items are added, removed or
     * moved; the opened flags are left as they are.
     */
    public void rebuildMap() {
        // Clear the hashmap
        mIdMap.clear();
        // Maps each of the ShoppingItems to an Integer. Lets us return an Id for an Item
        for (int i = 0; i < items.size(); i++) {
            mIdMap.put(items.get(i), i);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Lets the ListView follow rows by id across data changes; the ids hold only until
        // rebuildMap renumbers them.
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Views of one row, looked up once at inflation and kept in the row's tag. It also holds the
     * row's pending image lookup and the name of the item whose picture it last began loading,
     * which getUrl checks to skip repeat loads.
     */
    public class ViewHolder {
        public View mainView;
        public ImageView imageView;
        public TextView itemName, itemCost, manyItemCost, quantity;
        public LinearLayout front, back, handle;
        public ImageView discard, addQuantity, minusQuantity, editName;
        public TextView editCost;
        public Future<JsonObject> loader;
        public String name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(itemLayoutId, parent, false);

            holder.mainView = convertView;

            holder.imageView = (ImageView) convertView.findViewById(R.id.circle_image);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            holder.itemCost = (TextView) convertView.findViewById(R.id.item_cost);
            holder.manyItemCost = (TextView) convertView.findViewById(R.id.many_items_cost);
            holder.front = (LinearLayout) convertView.findViewById(R.id.front);
            holder.back = (LinearLayout) convertView.findViewById(R.id.back);
            holder.handle = (LinearLayout) convertView.findViewById(R.id.slide_handle);
            holder.discard = (ImageView) convertView.findViewById(R.id.discard);
            holder.addQuantity = (ImageView) convertView.findViewById(R.id.plus);
            holder.minusQuantity = (ImageView) convertView.findViewById(R.id.minus);
            holder.editName = (ImageView) convertView.findViewById(R.id.edit);
            holder.editCost = (TextView) convertView.findViewById(R.id.coin);
            holder.quantity = (TextView) convertView.findViewById(R.id.quantity_text);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no view lookups are repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        int size = opened.size();
        // this should never occur but just in case lets fill in
        if (position >= size) {
            // If position is 5 and only three flags exist, flags for positions 3, 4 and 5 are
            // added as closed.
            for (int i = size; i <= position; i++) {
                opened.add(false);
            }
        }

        ShoppingItem item = items.get(position);
        // Currency string for this list, as given by the activity and handed to CostFormatter for
        // both costs.
        String currency = ((ShoppingListActivity) context).getCurrency(listId);
        BigDecimal bigItemCost = null;
        if (item.getCost() != null) {
            // Line total: a cost of 1.25 with quantity 3 gives 3.75; when there is no cost, both
            // the unit and line costs show as zero.
            bigItemCost = item.getCost().multiply(new BigDecimal(item.getQuantity()));
        }

        //Bind items
        holder.itemName.setText(item.getName());

        String itemCost = CostFormatter.format(currency, (item.getCost() == null ? BigDecimal.ZERO : item.getCost()));
        holder.itemCost.setText(itemCost);

        String itemManyCost = CostFormatter.format(currency, (bigItemCost == null ? BigDecimal.ZERO : bigItemCost));
        holder.manyItemCost.setText(itemManyCost);

        // Quantities above two digits show ":)" instead, so 99 shows as 99 and 100 as ":)".
        if (item.getQuantity() > 99) {
            holder.quantity.setText(":)");
        } else {
            holder.quantity.setText(String.valueOf(item.getQuantity()));
        }

        //Load in the picture.
        getUrl(item, holder);

        // set up on click listeners.
        holder.discard.setOnClickListener(new ItemClickListener(item, DISCARD));
        // Listeners are made anew on every bind, because a recycled row must act on the item it
        // now shows rather than the one it was first made for.
        holder.addQuantity.setOnClickListener(new ItemClickListener(item, ADD));
        holder.minusQuantity.setOnClickListener(new ItemClickListener(item, MINUS));
        holder.editName.setOnClickListener(new ItemClickListener(item, NAME));
        holder.editCost.setOnClickListener(new ItemClickListener(item, COST));
        holder.handle.setOnClickListener(new FrontBounceClickListener(holder.front));

        // The swipe listener gets this row's position and the shared opened flags.
        holder.handle.setOnTouchListener(new SwipeOnTouchListener(holder.front, holder.back, (ListView) parent, position, getContext(), opened));
        return convertView;
    }

    /**
     * Carries one row button's press to the fragment. buttonType, one of DISCARD, MINUS, ADD, COST
     * or NAME, picks the action, and any other value does nothing.
     */
    public class ItemClickListener implements View.OnClickListener {
        private String buttonType;
        private ShoppingItem item;

        private static final String ITEM_ID_KEY = "id";
        private static final String ITEM_NAME_KEY = "name";

        public ItemClickListener(ShoppingItem item, String buttonType) {
            this.buttonType = buttonType;
            this.item = item;
        }

        @Override
        public void onClick(final View v) {
            String itemName = item.getName();
            // Read before branching, so every button type needs a non-null cost.
            String currentCost = item.getCost().toPlainString();

            // Discard and both dialogs close any swiped-open rows first; the quantity buttons
            // leave them as they are.
            if (buttonType.equals(DISCARD)) {
                frag.closeOpenedItems();
                frag.deleteItem(item);
            } else if (buttonType.equals(MINUS)) {
                frag.addQuantity(item, -1);
            } else if (buttonType.equals(ADD)) {
                frag.addQuantity(item, 1);
            } else if (buttonType.equals(COST)) {
                frag.closeOpenedItems();

                CostDialogFragment newFragment = new CostDialogFragment();

                // The cost dialog gets the item's id, its name and its cost as a plain string, so
                // a cost held as 1E+2 is passed as 100.
                Bundle bundle = new Bundle();
                bundle.putLong(ID_KEY, item.getId());
                bundle.putString(NAME_KEY, itemName);
                bundle.putString(COST_KEY, currentCost);

                newFragment.setArguments(bundle);
                // Targeting frag lets the dialog hand its result back to the list fragment.
                newFragment.setTargetFragment(frag, 0);
                newFragment.show(frag.getFragmentManager(), "tag");
            } else if (buttonType.equals(NAME)) {
                frag.closeOpenedItems();
                EditItemDialogFragment newFragment = new EditItemDialogFragment();

                // The name dialog gets only the id and the current name.
                Bundle bundle = new Bundle();
                bundle.putLong(ID_KEY, item.getId());
                bundle.putString(NAME_KEY, itemName);

                newFragment.setArguments(bundle);
                newFragment.setTargetFragment(frag, 0);
                newFragment.show(frag.getFragmentManager(), "tag");
            }
        }
    }

    /**
     * Nudges a row's front layer to hint that it slides. It moves left first when the front is
     * already shifted right, and right first otherwise.
     */
    public class FrontBounceClickListener implements View.OnClickListener {
        private final LinearLayout front;

        public FrontBounceClickListener(LinearLayout front) {
            this.front = front;
        }

        @Override
        public void onClick(View v) {
            if (front.getX() > 0) {
                // Moves 75 pixels left over 200 ms; the second move waits 200 ms and then goes 75
                // pixels right with a bounce, so the two cancel out.
                TranslateAnimation leftBounce = new TranslateAnimation(0, -75f, 0, 0);
                leftBounce.setDuration(200);
                leftBounce.setInterpolator(new AccelerateDecelerateInterpolator());

                TranslateAnimation rightBounce = new TranslateAnimation(0, 75f, 0, 0);

                // so rightBounce starts after leftBounce has finished.
                rightBounce.setStartOffset(200);
                rightBounce.setDuration(200);
                rightBounce.setInterpolator(new BounceInterpolator());

                // false keeps each move's own interpolator instead of one shared by the whole set.
                AnimationSet animation = new AnimationSet(false);
                animation.addAnimation(leftBounce);
                animation.addAnimation(rightBounce);

                front.startAnimation(animation);
            } else {
                TranslateAnimation rightBounce = new TranslateAnimation(0, 75f, 0, 0);
                rightBounce.setDuration(200);
                rightBounce.setInterpolator(new AccelerateDecelerateInterpolator());

                TranslateAnimation leftBounce = new TranslateAnimation(0, -75f, 0, 0);

                // so leftBounce starts after rightBounce has finished.
                leftBounce.setStartOffset(200);
                leftBounce.setDuration(200);
                leftBounce.setInterpolator(new BounceInterpolator());

                AnimationSet animation = new AnimationSet(false);
                animation.addAnimation(rightBounce);
                animation.addAnimation(leftBounce);

                front.startAnimation(animation);
            }
        }
    }

    // Loads in an item image
    private void getUrl(ShoppingItem item, ViewHolder holder) {
        // skip if this holder already shows this item
        if (item.getName().equals(holder.name)) return;

        // Recorded before loading, so the next bind of the same item skips the load. A different
        // item cancels the previous lookup, so its result does not land in this reused row.
        holder.name = item.getName();
        if (holder.loader != null) {
            holder.loader.cancel(true);
        }

        // load a known image url with Picasso, otherwise look one up on Google Images
        if (item.getUrl() != null && !item.getUrl().isEmpty()) {
            // Circle-cropped picture from the stored URL, with a fallback image if the download
            // fails.
            Picasso.with(getContext())
                    .load(item.getUrl())
                    .transform(new CircleTransform())
                    .error(R.drawable.cannot_download)
                    .into(holder.imageView);
        } else {
            // Clears the previous item's picture, and stops one still loading, while the lookup
            // runs. Only the first search result is used.
            Picasso.with(getContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
            // The item name is URL-encoded into the query, so "Milk Bread" is sent as Milk%20Bread
            // with start 1. The future is kept so a later bind can cancel it.
            holder.loader = Ion.with(getContext()).load(String.format(IMAGE_SEARCH_URL,
                    Uri.encode(item.getName()), 1)).asJsonObject().setCallback(new ItemUrlCallBack(item, holder.imageView));
        }
    }

    //Handles the callback for Json from Google Images.
    public class ItemUrlCallBack implements FutureCallback<JsonObject> {
        private ShoppingItem item;
        private ImageView imageView;

        public ItemUrlCallBack(ShoppingItem item, ImageView imageView) {
            this.item = item;
            this.imageView = imageView;
        }

        @Override
        public void onCompleted(Exception error, JsonObject result) {
            // An error, a missing field or an empty result list lands in the catch and leaves the
            // image empty. On success the found URL is stored in the item, so later binds load it
            // directly through Picasso.
            try {
                if (error != null) throw error;
                JsonArray results = result.getAsJsonObject("responseData").getAsJsonArray("results");
                item.setUrl(results.get(0).getAsJsonObject().get("url").getAsString());
                Picasso.with(getContext())
                        .load(item.getUrl())
                        .transform(new CircleTransform())
                        .error(R.drawable.cannot_download)
                        .into(imageView);
            } catch (Exception ignored) {
            }
        }
    }

    public boolean isOpen(int position) {
        // Positions past the end of the flags list count as closed.
        if (position >= opened.size()) {
            return false;
        } else {
            return opened.get(position);
        }
    }

    public List<Boolean> getOpened() {
        // Returns the field itself, so callers see and change the same flags the adapter and swipe
        // listeners use.
        return opened;
    }
}
