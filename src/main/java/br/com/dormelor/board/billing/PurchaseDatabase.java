/*
 * Keeps one SQLite row per Market order, keyed by order id, so each later report for the same
 * order overwrites the earlier one. ResponseHandler writes through updatePurchase. contemCompra
 * tells whether an item is owned by looking for a row in the PURCHASED state. States are stored as
 * PurchaseState ordinals, so reordering that enum would change what stored rows mean.
 */
package br.com.dormelor.board.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The orders the Market reported, one row per order with its latest state.
 */
public class PurchaseDatabase {

	private static final String DATABASE_NAME = "purchase.db";
	/**
	 * Raising this makes the helper call onUpgrade, which leaves an existing table as it is.
	 */
	private static final int VERSION = 1;
	private static final String TABLE_NAME = "PURCHASE";
	private static final String ORDER_ID = "ORDER_ID";
	private static final String PRODUCT_ID = "PRODUCT_ID";
	private static final String STATE = "STATE";
	private static final String PURCHASE_TIME = "PURCHASE_TIME";
	private static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

	private final SQLiteOpenHelper helper;

	public PurchaseDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// ORDER_ID is the primary key, which is what lets replace in updatePurchase swap
				// out the row of an order already known.
				db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " + ORDER_ID + " TEXT PRIMARY KEY, " + PRODUCT_ID
						+ " TEXT, " + STATE + " INTEGER, " + PURCHASE_TIME + " INTEGER, " + DEVELOPER_PAYLOAD + " TEXT )");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * True while an order of the item stands PURCHASED.
	 */
	public boolean contemCompra(String itemId) {
		// The state is passed as the text of PURCHASED's ordinal, and SQLite's INTEGER column
		// affinity lets it match the stored number.
		Cursor cursor = helper.getReadableDatabase().query(TABLE_NAME, new String[] { ORDER_ID }, PRODUCT_ID + " = ? AND " + STATE + " = ?",
				new String[] { itemId, String.valueOf(Consts.PurchaseState.PURCHASED.ordinal()) }, null, null, null);
		try {
			// Any matching row counts, so one PURCHASED order is enough even if other orders of
			// the same item were canceled or refunded.
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	void updatePurchase(String orderId, String productId, Consts.PurchaseState state, long purchaseTime, String developerPayload) {
		ContentValues values = new ContentValues();
		values.put(ORDER_ID, orderId);
		values.put(PRODUCT_ID, productId);
		values.put(STATE, state.ordinal());
		values.put(PURCHASE_TIME, purchaseTime);
		values.put(DEVELOPER_PAYLOAD, developerPayload);
		// replace removes a row with the same ORDER_ID and inserts this one, so a refund reported
		// after a purchase changes that order's state to REFUNDED. A null payload is stored as
		// NULL.
		helper.getWritableDatabase().replace(TABLE_NAME, null, values);
	}

	public void close() {
		helper.close();
	}
}
