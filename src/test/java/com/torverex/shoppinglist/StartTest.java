/*
 * Covers what the activity shows on a first start and what comes back after it is destroyed and
 * started again. One test checks the defaults of the single starting list, and another checks that
 * lists saved on pause return in their order with their items and exact decimal text. A third
 * builds a version-1 database file by hand and checks that its list and item are read back, with
 * the missing colour and quantity filled in.
 */
package com.torverex.shoppinglist;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsOneListFromTheDefaults() throws Exception {
        assertEquals(1, activity.getAllLists().size());
        ShoppingList list = shownList();
        assertEquals("green", list.getColour());
        assertEquals("GBP", list.getCurrencyCode());
        assertEquals("Shopping List", text(R.id.list_name));
        assertEquals(ShoppingListFragment.getCustomDateString(list.getDate()), text(R.id.date));
        assertEquals("£ 50.00", text(R.id.budget_number));
        assertEquals("£ 0.00", text(R.id.total_number));
        assertEquals(ShoppingListActivity.getColorFromName(activity, "green"), actionBarColour());
    }

    @Test
    public void listsSavedOnPauseComeBackInOrderWithExactAmounts() {
        // With the starting list, the two new lists make three. The key order is captured before
        // pausing so it can be compared after the restart.
        activity.newList(false);
        int second = activity.newList(false);
        ShoppingList list = activity.getList(second);
        // Tea is added before Milk, yet after the restart Milk is at index 0 and Tea at index 1.
        list.addItem(new ShoppingItem("Tea", new BigDecimal("10"), null, 3, 0));
        list.addItem(new ShoppingItem("Milk", new BigDecimal("2.50"), "http://127.0.0.1/milk.png", 1, 0));
        // 12.30 must come back as "12.30", trailing zero and all, so the amount is kept as decimal
        // text.
        activity.addFunds(second, new BigDecimal("12.30"));
        List<Integer> order = new ArrayList<Integer>(activity.getAllLists().keySet());
        controller.pause().stop().destroy();

        // A new activity over the same database has to rebuild the same key order, amounts, url
        // and quantity.
        ShoppingListActivity next = Robolectric.setupActivity(ShoppingListActivity.class);
        assertEquals(order, new ArrayList<Integer>(next.getAllLists().keySet()));
        ShoppingList saved = next.getList(second);
        assertEquals("12.30", saved.getFunds().toPlainString());
        assertEquals("Milk", saved.getItems().get(0).getName());
        assertEquals("2.50", saved.getItems().get(0).getCost().toPlainString());
        assertEquals("http://127.0.0.1/milk.png", saved.getItems().get(0).getUrl());
        assertEquals("Tea", saved.getItems().get(1).getName());
        assertEquals(3, saved.getItems().get(1).getQuantity());
        // The first list in the saved order is the one shown.
        assertEquals(order.get(0).intValue(), next.currentFragment.getListId());
    }

    @Test
    public void versionOneDatabaseIsUpgraded() {
        controller.pause().stop().destroy();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("shoppingListDB");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The items table has no quantity column, and the list table below has no colour column.
        db.execSQL("CREATE TABLE shoppingItemsList (_id INTEGER PRIMARY KEY, name TEXT, value TEXT, url TEXT, position INTEGER, listid INTEGER)");
        db.execSQL("CREATE TABLE shoppingList (_id INTEGER PRIMARY KEY, funds TEXT, date LONG, currency TEXT, title TEXT, listid INTEGER, position INTEGER)");
        db.execSQL("INSERT INTO shoppingList (funds, date, currency, title, listid, position) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {"20.00", 0L, "EUR", "Old list", 7, 0});
        db.execSQL("INSERT INTO shoppingItemsList (name, value, url, position, listid) VALUES (?, ?, ?, ?, ?)",
                new Object[] {"Eggs", "1.99", null, 0, 7});
        // Version 1 tells the app's database helper that an upgrade is due when the next activity
        // opens the file.
        db.setVersion(1);
        db.close();

        // List id 7 stays the key. Funds and cost keep their text exactly, the colour comes out as
        // green, and the quantity as 1.
        ShoppingListActivity next = Robolectric.setupActivity(ShoppingListActivity.class);
        ShoppingList list = next.getList(7);
        assertEquals(1, next.getAllLists().size());
        assertEquals("Old list", list.getListName());
        assertEquals("green", list.getColour());
        assertEquals("20.00", list.getFunds().toPlainString());
        assertEquals("Eggs", list.getItems().get(0).getName());
        assertEquals("1.99", list.getItems().get(0).getCost().toPlainString());
        assertEquals(1, list.getItems().get(0).getQuantity());
    }
}
