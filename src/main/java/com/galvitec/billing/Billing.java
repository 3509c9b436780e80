/*
 * Bridges the game activity to in-app billing. The constructor wires a Handler-backed observer, a
 * BillingService bound to the activity and a PurchaseDatabase, registers the observer and asks
 * whether billing is supported. Native code reaches it through staticPayPurchase and
 * staticGetPurchases, which route to the instance stored in myContext, so a Billing must be
 * constructed before either is called. Purchase callbacks arrive in AppPurchaseObserver, which
 * records the item in justBought and calls the native paymentDone hook. The activity must forward
 * its start, stop and destroy events so the observer registration and the service binding stay in
 * step with it.
 */
package com.galvitec.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.galvitec.plekos.plekos;

import java.util.ArrayList;
import java.util.List;

public class Billing {

    public static plekos Main;  //Activity that is called directly from Android
    /**
     * Set by the constructor; both static entry points dereference it, so they depend on a Billing
     * having been built first.
     */
    public static Billing myContext;
    private static final String DB_INITIALIZED = "db_initialized";
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private Handler mHandler;
    private AppPurchaseObserver mPurchaseObserver;
    private BillingService mBillingService;
    private PurchaseDatabase mPurchaseDatabase;

    public List<String>justBought; // items that were just bought but the "getPurchases" method may not report yet

    
    public Billing(plekos m){
        Main = m;
        myContext = this;
        justBought = new ArrayList<String>();
        mHandler = new Handler();
        mPurchaseObserver = new AppPurchaseObserver(Main, mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(Main);
        mPurchaseDatabase = new PurchaseDatabase(Main);
        
        // The observer is registered before the support check so the onBillingSupported answer has
        // a receiver; a true answer leads to restoreDatabase.
        ResponseHandler.register(mPurchaseObserver);
        mBillingService.checkBillingSupported();
    }
    
    /**
     * If the database has not been initialized, we send a
     * RESTORE_TRANSACTIONS request to Android Market to get the list of purchased items
     * for this user. We do not want to do this on every startup, rather, we want to do
     * only when the database needs to be initialized.
     */
    private void restoreDatabase() {
    	// The flag lives in the activity's private preferences and is set only by
    	// onRestoreTransactionsResponse on RESULT_OK, so a failed restore is requested again at
    	// the next supported check.
    	SharedPreferences prefs = Main.getPreferences(Context.MODE_PRIVATE);
    	boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
    	if (!initialized) {
    		mBillingService.restoreTransactions();
    	}
    }

    /**
     * Collects the _id column of every row of the purchased-items query, closing the cursor in
     * finally even if the column lookup throws; returns null when no cursor comes back, otherwise
     * a list that may be empty.
     */
    public List<String> getPurchases(){
    	List<String> itemlist = new ArrayList<String>();
    	List<String> result = itemlist;
    	Cursor itemsCursor = mPurchaseDatabase.queryAllPurchasedItems();
    	if (itemsCursor == null) {
            // Something went wrong
        	result = null;
        } else {
            try {
                final int productIdCol = itemsCursor.getColumnIndexOrThrow("_id");
                while (itemsCursor.moveToNext()) {
                    String productId = itemsCursor.getString(productIdCol);
                    itemlist.add(productId);
                }
            } finally {
                itemsCursor.close();
            }
        }
    	return result;
    }
    
    public void payPurchase(String sku){
    	String requestType = "inapp";
    	// Every sku is requested as a one-time in-app item except "13insc", matched
    	// case-insensitively, which is requested as a subscription.
    	if (sku.equalsIgnoreCase("13insc")) requestType = "subs";
    	mBillingService.requestPurchase(sku, null, requestType);
    }
    
    
    public static void staticPayPurchase(String sku){
    	myContext.payPurchase(sku);
    }
    
    public static String [] staticGetPurchases(){
    	// Adds each justBought item the database does not yet list, so a purchase from this
    	// session is reported at once; contains skips duplicates, e.g. database [a] plus
    	// justBought [a, b] gives [a, b].
    	List<String> purchased = myContext.getPurchases();
    	
        for (int i = 0; i < myContext.justBought.size(); i++) {
        	String sought = myContext.justBought.get(i);
        	if (!purchased.contains(sought)) purchased.add(sought);
        }

        return purchased.toArray(new String[0]);
    	
    }
    
	/**
     * Implemented in native code (C++ JNI)
     */
	public native void paymentDone();
	
    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application.
     */
    class AppPurchaseObserver extends PurchaseObserver {
    	String TAG = "AppPurchaseObserver";
        public AppPurchaseObserver(Activity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Log.i(TAG, "supported: " + supported);
            if (supported) {
                restoreDatabase();
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            // Only completed purchases with an id are recorded; other states are only logged.
            if (purchaseState == Consts.PurchaseState.PURCHASED && itemId != null) {
                // Entries are added here and never removed in this class, so an item stays
                // reported for the life of this instance.
                if (!justBought.contains(itemId)) justBought.add(itemId);
                paymentDone();
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
            } else {
                Log.i(TAG, "purchase failed");
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
	    		SharedPreferences prefs = Main.getPreferences(Context.MODE_PRIVATE);
	    		SharedPreferences.Editor edit = prefs.edit();
	    		edit.putBoolean(DB_INITIALIZED, true);
	    		// commit writes the flag synchronously, so later restoreDatabase calls skip the
	    		// restore request.
	    		edit.commit();
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }

    }
    
	/**
	 * Unregistering here and registering again in onStart keeps the observer attached only while
	 * the activity is started.
	 */
	public void onStop() {
    	mBillingService.unbind();
    	ResponseHandler.unregister(mPurchaseObserver);
    }
	public void onDestroy() {
    	mPurchaseDatabase.close();
    	mBillingService.unbind();
    }
	public void onStart(){
    	ResponseHandler.register(mPurchaseObserver);
    	// Each start requests a transaction restore whatever the initialized flag says.
    	mBillingService.restoreTransactions();
    }
	
    
    

}
