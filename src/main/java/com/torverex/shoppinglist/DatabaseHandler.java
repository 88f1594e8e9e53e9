/*
 * Manages the SQLite database that holds shopping lists and their items. On a fresh install
 * onCreate builds both tables in their version 2 layout. onUpgrade moves a version 1 database to
 * version 2 in two steps. It adds a quantity column to the items table and sets it to 1 for every
 * row. It then rebuilds the list table through a temporary backup so it gains a colour column, and
 * sets that colour to "green" on every list. The nested table classes give the table and column
 * names that all the SQL strings are built from.
 */
package com.torverex.shoppinglist;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DatabaseHandler extends SQLiteOpenHelper {

    public DatabaseHandler(Context context) {
        // SQLiteOpenHelper compares the stored version with DATABASE_VERSION when the database is
        // opened, and calls onCreate or onUpgrade as needed.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // If you change the database schema, you must increment the database version.
    private final Context context;
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "shoppingListDB";

    /**
     * The value column is TEXT rather than a number type. Items point to their list through the
     * listid column.
     */
    private static final String SQL_CREATE_SHOPPING_ITEMS_TABLE =
            "CREATE TABLE " + ShoppingItemsTable.TABLE_NAME + " (" +
                    ShoppingItemsTable._ID + " INTEGER PRIMARY KEY," +
                    ShoppingItemsTable.COLUMN_NAME_NAME + " TEXT" + "," +
                    ShoppingItemsTable.COLUMN_NAME_VALUE + " TEXT" + "," +
                    ShoppingItemsTable.COLUMN_NAME_QUANTITY + " INTEGER" + "," +
                    ShoppingItemsTable.COLUMN_NAME_URL + " TEXT" + "," +
                    ShoppingItemsTable.COLUMN_NAME_POSITION + " INTEGER" + "," +
                    ShoppingItemsTable.COLUMN_NAME_LIST_ID + " INTEGER" + ")";

    /**
     * This must stay the same as SQL_ALTER_SHOPPING_LIST_TABLE_4, so that created and upgraded
     * databases end up with the same list table.
     */
    private static final String SQL_CREATE_SHOPPING_LIST_TABLE =
            "CREATE TABLE " + ShoppingListTable.TABLE_NAME + " (" +
                    ShoppingListTable._ID + " INTEGER PRIMARY KEY," +
                    ShoppingListTable.COLUMN_NAME_FUNDS + " TEXT" + "," +
                    ShoppingListTable.COLUMN_NAME_COLOUR + " TEXT" + ", " +
                    ShoppingListTable.COLUMN_NAME_DATE + " LONG" + ", " +
                    ShoppingListTable.COLUMN_NAME_CURRENCY + " TEXT" + "," +
                    ShoppingListTable.COLUMN_NAME_LIST_TITLE + " TEXT" + ", " +
                    ShoppingListTable.COLUMN_NAME_LIST_ID + " INTEGER" + ", " +
                    ShoppingListTable.COLUMN_NAME_POSITION + " INTEGER" + ")";

    private static final String SQL_DELETE_SHOPPING_ITEMS_TABLE =
            "DROP TABLE IF EXISTS " + ShoppingItemsTable.TABLE_NAME;

    private static final String SQL_DELETE_SHOPPING_LIST_TABLE =
            "DROP TABLE IF EXISTS " + ShoppingListTable.TABLE_NAME;

    /**
     * Existing rows get NULL in the new column until the update that follows it in onUpgrade.
     */
    private static final String SQL_ALTER_SHOPPING_ITEMS_TABLE =
            "ALTER TABLE " + ShoppingItemsTable.TABLE_NAME + " ADD "
                    + ShoppingItemsTable.COLUMN_NAME_QUANTITY + " INTEGER";

    /**
     * Has the version 1 list layout, which is the current layout without the colour column, so the
     * copy below can select the columns one for one.
     */
    private static final String SQL_ALTER_SHOPPING_LIST_TABLE_1=
            "CREATE TEMPORARY TABLE t1_backup(" +
                    ShoppingListTable._ID + " INTEGER PRIMARY KEY, " +
                    ShoppingListTable.COLUMN_NAME_FUNDS + " TEXT, " +
                    ShoppingListTable.COLUMN_NAME_DATE + " LONG, " +
                    ShoppingListTable.COLUMN_NAME_CURRENCY + " TEXT, " +
                    ShoppingListTable.COLUMN_NAME_LIST_TITLE + " TEXT, " +
                    ShoppingListTable.COLUMN_NAME_LIST_ID + " INTEGER, " +
                    ShoppingListTable.COLUMN_NAME_POSITION + " INTEGER)";

    private static final String SQL_ALTER_SHOPPING_LIST_TABLE_2=
            "INSERT INTO t1_backup " +
                    "SELECT " + ShoppingListTable._ID + " , "
                    + ShoppingListTable.COLUMN_NAME_FUNDS + " , "
                    + ShoppingListTable.COLUMN_NAME_DATE + " , "
                    + ShoppingListTable.COLUMN_NAME_CURRENCY + " , "
                    + ShoppingListTable.COLUMN_NAME_LIST_TITLE + " , "
                    + ShoppingListTable.COLUMN_NAME_LIST_ID + " , "
                    + ShoppingListTable.COLUMN_NAME_POSITION + " FROM "
                    + ShoppingListTable.TABLE_NAME;

    private static final String SQL_ALTER_SHOPPING_LIST_TABLE_3=
            "DROP TABLE " + ShoppingListTable.TABLE_NAME;

    /**
     * Same text as SQL_CREATE_SHOPPING_LIST_TABLE, which places colour second among the data
     * columns.
     */
    private static final String SQL_ALTER_SHOPPING_LIST_TABLE_4=
            "CREATE TABLE " + ShoppingListTable.TABLE_NAME + " (" +
            ShoppingListTable._ID + " INTEGER PRIMARY KEY," +
            ShoppingListTable.COLUMN_NAME_FUNDS + " TEXT" + "," +
            ShoppingListTable.COLUMN_NAME_COLOUR + " TEXT" + ", " +
            ShoppingListTable.COLUMN_NAME_DATE + " LONG" + ", " +
            ShoppingListTable.COLUMN_NAME_CURRENCY + " TEXT" + "," +
            ShoppingListTable.COLUMN_NAME_LIST_TITLE + " TEXT" + ", " +
            ShoppingListTable.COLUMN_NAME_LIST_ID + " INTEGER" + ", " +
            ShoppingListTable.COLUMN_NAME_POSITION + " INTEGER" + ")";

    /**
     * The column lists are given explicitly because the backup has one column fewer; colour is
     * left NULL and is filled in after the transaction.
     */
    private static final String SQL_ALTER_SHOPPING_LIST_TABLE_5=
            "INSERT INTO " + ShoppingListTable.TABLE_NAME + "(" +
                    ShoppingListTable._ID + " , "
                    + ShoppingListTable.COLUMN_NAME_FUNDS + " , "
                    + ShoppingListTable.COLUMN_NAME_DATE + " , "
                    + ShoppingListTable.COLUMN_NAME_CURRENCY + " , "
                    + ShoppingListTable.COLUMN_NAME_LIST_TITLE + " , "
                    + ShoppingListTable.COLUMN_NAME_LIST_ID + " , "
                    + ShoppingListTable.COLUMN_NAME_POSITION + ") SELECT "
                    + ShoppingListTable._ID + " , "
                    + ShoppingListTable.COLUMN_NAME_FUNDS + " , "
                    + ShoppingListTable.COLUMN_NAME_DATE + " , "
                    + ShoppingListTable.COLUMN_NAME_CURRENCY + " , "
                    + ShoppingListTable.COLUMN_NAME_LIST_TITLE + " , "
                    + ShoppingListTable.COLUMN_NAME_LIST_ID + " , "
                    + ShoppingListTable.COLUMN_NAME_POSITION + " FROM "
                    + "t1_backup";

    /**
     * Removes the backup only after its rows have been copied back.
     */
    private static final String SQL_ALTER_SHOPPING_LIST_TABLE_6=
            "DROP TABLE t1_backup";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_SHOPPING_ITEMS_TABLE);
        db.execSQL(SQL_CREATE_SHOPPING_LIST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to version 2 does anything; any other pair of versions
        // leaves the schema as it is.
        if (newVersion == 2 && oldVersion == 1) {
            db.execSQL(SQL_ALTER_SHOPPING_ITEMS_TABLE);
            ContentValues shoppingItemQuantity = new ContentValues();
            shoppingItemQuantity.put(ShoppingItemsTable.COLUMN_NAME_QUANTITY, 1);
            // A null where clause updates every row, so all existing items get quantity 1.
            db.update(ShoppingItemsTable.TABLE_NAME, shoppingItemQuantity, null, null);

            try {
                // The six statements must run in this order: back up, copy, drop, recreate,
                // restore, drop the backup. The transaction makes them commit together, or roll
                // back together if any of them throws.
                db.beginTransaction();
                db.execSQL(SQL_ALTER_SHOPPING_LIST_TABLE_1);
                db.execSQL(SQL_ALTER_SHOPPING_LIST_TABLE_2);
                db.execSQL(SQL_ALTER_SHOPPING_LIST_TABLE_3);
                db.execSQL(SQL_ALTER_SHOPPING_LIST_TABLE_4);
                db.execSQL(SQL_ALTER_SHOPPING_LIST_TABLE_5);
                db.execSQL(SQL_ALTER_SHOPPING_LIST_TABLE_6);
                // Without this mark, endTransaction rolls back every step since beginTransaction.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            ContentValues shoppingListColour = new ContentValues();
            shoppingListColour.put(ShoppingListTable.COLUMN_NAME_COLOUR, "green");
            // A null where clause gives every list, including each one just restored, the colour
            // name "green".
            db.update(ShoppingListTable.TABLE_NAME, shoppingListColour, null, null);
        }
    }

    /**
     * Besides the columns listed, _ID comes from BaseColumns as "_id" and is the integer primary
     * key.
     */
    public abstract static class ShoppingItemsTable implements BaseColumns {
        public static final String TABLE_NAME = "shoppingItemsList";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_VALUE = "value";
        public static final String COLUMN_NAME_QUANTITY = "quantity";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_POSITION = "position";
        public static final String COLUMN_NAME_LIST_ID = "listid";
    }

    public abstract static class ShoppingListTable implements BaseColumns {
        public static final String TABLE_NAME = "shoppingList";
        public static final String COLUMN_NAME_FUNDS = "funds";
        public static final String COLUMN_NAME_COLOUR = "colour";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_CURRENCY = "currency";
        public static final String COLUMN_NAME_LIST_TITLE = "title";
        public static final String COLUMN_NAME_POSITION = "position";
        public static final String COLUMN_NAME_LIST_ID = "listid";
    }

}
