/*
 * Keeps a SQLite table, history, of the orders reported by the Market, with one row per order id
 * holding product, state ordinal, time and payload. updatePurchase overwrites an order's row and
 * counts that product's orders still in PURCHASED; queryAllPurchasedItems lists the distinct
 * purchased products.
 */
package com.galvitec.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The orders the Market has reported, one row per order id. */
public class PurchaseDatabase extends SQLiteOpenHelper {
    /**
     * State is stored as its ordinal, so queries pass the ordinal's text as the selection
     * argument.
     */
    private static final String PURCHASED = String.valueOf(Consts.PurchaseState.PURCHASED.ordinal());

    public PurchaseDatabase(Context context) {
        super(context, "purchase.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id TEXT PRIMARY KEY, productId TEXT, state INTEGER,"
                + " purchaseTime INTEGER, developerPayload TEXT)");
    }

    /**
     * Only version 1 exists, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the order's latest state and returns the product's count of purchased orders. */
    public synchronized int updatePurchase(String orderId, String productId,
            Consts.PurchaseState state, long purchaseTime, String developerPayload) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", orderId);
        values.put("productId", productId);
        values.put("state", state.ordinal());
        values.put("purchaseTime", purchaseTime);
        values.put("developerPayload", developerPayload);
        // replace inserts or overwrites by the _id primary key, so a later report for the same
        // order replaces it: REFUNDED after PURCHASED drops the count from 1 to 0.
        db.replace("history", null, values);
        return (int) DatabaseUtils.queryNumEntries(db, "history", "productId=? AND state=?",
                new String[] {productId, PURCHASED});
    }

    /** One row per purchased product, its id in column _id. */
    public Cursor queryAllPurchasedItems() {
        // DISTINCT collapses several purchased orders of one product into one row.
        return getReadableDatabase().rawQuery(
                "SELECT DISTINCT productId AS _id FROM history WHERE state=?", new String[] {PURCHASED});
    }
}
