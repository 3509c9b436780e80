/*
 * Static relay from BillingService replies to a single PurchaseObserver held in a static field.
 * register replaces any earlier observer, and unregister clears it whatever observer is passed.
 * Each forwarding method does nothing while no observer is set, except purchaseResponse, which
 * still records the order in the database.
 */
package com.galvitec.billing;

import android.content.Context;

/** Hands the Market's replies on to the one registered {@link PurchaseObserver}. */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        sPurchaseObserver = null;
    }

    public static void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) sPurchaseObserver.onBillingSupported(supported);
    }

    public static void responseCodeReceived(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
    }

    public static void responseCodeReceived(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
    }

    /** Stores the purchase first, then tells the observer the product's purchased quantity. */
    public static void purchaseResponse(Context context, Consts.PurchaseState purchaseState,
            String productId, String orderId, long purchaseTime, String developerPayload) {
        // Uses a fresh helper for each reply. The quantity comes from the same write, so the
        // observer sees the count after this order is updated: 1 for a first purchase, 0 after its
        // refund.
        PurchaseDatabase db = new PurchaseDatabase(context);
        int quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
        db.close();
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity,
                    purchaseTime, developerPayload);
        }
    }
}
