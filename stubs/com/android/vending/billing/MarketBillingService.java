// Stand-in for Android Market's billing service (a billing service, not rebuilt here). It answers
// BillingService's messages: billing is supported, a purchase is unpaid (RESULT_USER_CANCELED)
// unless a test's own call set paid for it, and a restore re-sends every item bought from it.
package com.android.vending.billing;

import static com.galvitec.billing.Consts.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.Map;

public class MarketBillingService extends Handler {
    public boolean paid;
    private int orders;
    public final Map<String, Bundle> owned = new LinkedHashMap<>();

    public MarketBillingService() {
        super(Looper.getMainLooper());
    }

    /** Records the item as bought and returns its purchase state change. */
    public Bundle own(String itemId, String type) {
        Bundle purchase = new Bundle();
        purchase.putString(ITEM_ID, itemId);
        purchase.putString(ITEM_TYPE, type);
        purchase.putString(ORDER_ID, "order" + orders++);
        purchase.putInt(PURCHASE_STATE, PurchaseState.PURCHASED.ordinal());
        purchase.putLong(PURCHASE_TIME, System.currentTimeMillis());
        owned.put(itemId, purchase);
        return purchase;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle request = msg.getData();
        ResponseCode code = ResponseCode.RESULT_OK;
        switch (request.getString(BILLING_REQUEST)) {
            case "REQUEST_PURCHASE":
                if (paid) {
                    paid = false;
                    reply(msg, own(request.getString(ITEM_ID), request.getString(ITEM_TYPE)));
                } else {
                    code = ResponseCode.RESULT_USER_CANCELED;
                }
                break;
            case "RESTORE_TRANSACTIONS":
                for (Bundle purchase : owned.values()) reply(msg, purchase);
                break;
        }
        Bundle response = new Bundle();
        response.putLong(REQUEST_ID, request.getLong(REQUEST_ID));
        response.putInt(RESPONSE_CODE, code.ordinal());
        reply(msg, response);
    }

    private void reply(Message msg, Bundle data) {
        Message reply = Message.obtain();
        reply.setData(data);
        try {
            msg.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
