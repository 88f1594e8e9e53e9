package com.torverex.shoppinglist;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The drawer's list of cards. A long press on a card picks it up and a drag moves it; the map of
 * lists is reordered as it goes, so the drawer and the saved order follow. The drawer is locked
 * open while a card is dragged.
 */
public class DrawerDynamicListView extends ListView {

    private LinkedHashMap<Integer, ShoppingList> shoppingLists;
    private DrawerLayout drawerLayout;
    private int dragPosition = INVALID_POSITION;

    public DrawerDynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    public void setShoppingLists(LinkedHashMap<Integer, ShoppingList> shoppingLists) {
        this.shoppingLists = shoppingLists;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != dragPosition) {
                    moveList(dragPosition, position);
                    dragPosition = position;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Refills the map in the new order, keeping the checked list checked.
     */
    private void moveList(int from, int to) {
        List<ShoppingList> order = new ArrayList<ShoppingList>(shoppingLists.values());
        ShoppingList checked = order.get(getCheckedItemPosition());
        order.add(to, order.remove(from));
        shoppingLists.clear();
        for (ShoppingList list : order) {
            shoppingLists.put(list.getListId(), list);
        }
        ShoppingListActivity.DrawerListAdapter adapter = (ShoppingListActivity.DrawerListAdapter) getAdapter();
        adapter.rebuildMap();
        adapter.notifyDataSetChanged();
        setItemChecked(order.indexOf(checked), true);
    }
}
