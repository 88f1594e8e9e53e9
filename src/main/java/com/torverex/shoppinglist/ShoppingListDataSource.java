package com.torverex.shoppinglist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads and writes all lists at once. Each public method opens and closes the database itself.
 */
public class ShoppingListDataSource {

    private SQLiteDatabase database;
    private DatabaseHandler dbHelper;

    public ShoppingListDataSource(Context context) {
        dbHelper = new DatabaseHandler(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public LinkedHashMap<Integer, ShoppingList> getShoppingLists(){
        open();

        LinkedHashMap<Integer, ShoppingList> shoppingListsMap = new LinkedHashMap<Integer, ShoppingList>();

        // SQL statements that get all the shopping lists as well as their items. Sorted.
        final String listsSql = "SELECT listid , funds , colour , date , currency , title FROM shoppingList ORDER BY position ASC";

        // Money is kept as text so BigDecimal values round-trip exactly, e.g. "2.50" keeps its two
        // decimal places.
        final String itemsSql = "SELECT name , value , quantity , url , _id , listid FROM shoppingItemsList ORDER BY position ASC";

        Cursor cursor = database.rawQuery(listsSql, new String[]{});

        // lets make the shopping lists (all item lists initially empty)
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Integer listId = cursor.getInt(0);
            BigDecimal funds = new BigDecimal(cursor.getString(1));
            String colour = cursor.getString(2);
            long date = cursor.getLong(3);
            String currency = cursor.getString(4);
            String listTitle = cursor.getString(5);
            ShoppingList shoppingList = new ShoppingList(listId, funds, colour, new Date(date), currency, listTitle, new ArrayList<ShoppingItem>());
            // LinkedHashMap keeps the position order from the query, and update writes that order
            // back as listPos.
            shoppingListsMap.put(listId, shoppingList);
            cursor.moveToNext();
        }
        cursor.close();

        // lets make all the shopping items and add them to their lists
        Cursor cursorItems = database.rawQuery(itemsSql, new String[]{});
        cursorItems.moveToFirst();
        while (!cursorItems.isAfterLast()) {
            int shoppingItemId = cursorItems.getInt(4);
            BigDecimal cost = new BigDecimal(cursorItems.getString(1));
            int quantity = cursorItems.getInt(2);
            String url = cursorItems.getString(3);
            Integer listId = cursorItems.getInt(5);
            ShoppingItem item = new ShoppingItem(cursorItems.getString(0), cost, url, quantity, shoppingItemId);
            // Every item row must reference a saved list, because an unknown listid gives null
            // here.
            List<ShoppingItem> items = shoppingListsMap.get(listId).getItems();
            items.add(item);
            cursorItems.moveToNext();
        }

        cursorItems.close();
        close();
        return shoppingListsMap;
    }

    /**
     * Replaces everything: all rows are deleted and rewritten from allLists, so anything absent
     * from the map is gone after the call.
     */
    public void update(LinkedHashMap<Integer, ShoppingList> allLists) {
        open();
        // One transaction, so a save that fails or is cut off partway leaves the last save whole.
        database.beginTransaction();
        database.delete("shoppingList", null, new String[]{});
        database.delete("shoppingItemsList", null, new String[]{});

        // save every list, then its items (each item gets the id assigned by the insert)
        int listPos = 0;
        for(ShoppingList sList : allLists.values()){
            ContentValues shoppingListValues = new ContentValues();

            shoppingListValues.put("position", listPos);
            shoppingListValues.put("listid", sList.getListId());
            // Funds and item costs must be non-null. Their toString output is parsed back by new
            // BigDecimal on load.
            shoppingListValues.put("funds", sList.getFunds().toString());
            shoppingListValues.put("colour", sList.getColour());
            shoppingListValues.put("date", sList.getDate().getTime()); // time saved in milliseconds
            shoppingListValues.put("currency", sList.getCurrencyCode());
            shoppingListValues.put("title", sList.getListName());

            database.insertOrThrow("shoppingList", null, shoppingListValues);

             // put all the items in
             int pos = 0;
             for(ShoppingItem item : sList.getItems()){
                 ContentValues shoppingItemValues = new ContentValues();
                 shoppingItemValues.put("name", item.getName());
                 shoppingItemValues.put("position", pos);
                 shoppingItemValues.put("url", item.getUrl());
                 shoppingItemValues.put("listid", sList.getListId());
                 shoppingItemValues.put("value", item.getCost().toString());
                 shoppingItemValues.put("quantity", item.getQuantity());
                 long itemId = database.insertOrThrow("shoppingItemsList", null, shoppingItemValues);
                 // Items get fresh ids on every save, so ids held from before a save no longer
                 // match.
                 item.setId(itemId);
                 pos++;
             }
            listPos++;
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        close();
    }
}
