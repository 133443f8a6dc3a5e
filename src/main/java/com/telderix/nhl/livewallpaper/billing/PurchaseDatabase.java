/*
 * Keeps purchased product ids in a single SQLite table that an SQLiteOpenHelper opens on first
 * use. insertPurchase writes with conflict-ignore, so the primary key holds one row per id.
 * queryAllPurchasedItems returns a cursor over every row, and close releases the helper.
 * ResponseHandler opens, inserts into and closes one instance for each purchase.
 */
package com.telderix.nhl.livewallpaper.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The items this user has purchased, one row each, keyed by product id in the column "_id".
 */
public class PurchaseDatabase {

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
	/**
	 * Public so readers of the cursor can find the id column; the name "_id" also lets the cursor
	 * feed Android cursor adapters.
	 */
	public static final String PURCHASED_PRODUCT_ID_COL = "_id";

	private final SQLiteOpenHelper mDatabaseHelper;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the database file does not exist yet; with version 1 and an empty
				// onUpgrade, an existing file keeps the schema it was created with.
				db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + " ("
						+ PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Records the product as purchased; a product already recorded stays one row.
	 */
	void insertPurchase(String productId) {
		ContentValues values = new ContentValues();
		values.put(PURCHASED_PRODUCT_ID_COL, productId);
		mDatabaseHelper.getWritableDatabase().insertWithOnConflict(PURCHASED_ITEMS_TABLE_NAME,
				null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public Cursor queryAllPurchasedItems() {
		return mDatabaseHelper.getReadableDatabase().query(PURCHASED_ITEMS_TABLE_NAME, null, null,
				null, null, null, null);
	}

	public void close() {
		mDatabaseHelper.close();
	}
}
