/*
 * Queues billing requests and delivers them as Messages to the Market's billing service, binding
 * to it the first time it is needed. Each request (check, purchase, restore) gets an increasing
 * id; run adds it to mPendingRequests, then either sends at once or binds and lets
 * onServiceConnected flush the queue. Sent requests stay in mSentRequests by id until the reply
 * Handler on the main looper gets a Bundle with a response code and passes it to that request's
 * responseCodeReceived. Bundles without one are purchase state changes handed to
 * ResponseHandler.purchaseResponse. setContext must run before any request, since binding and
 * purchase storage both use mContext.
 */
package com.galvitec.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the Market's billing service through Messengers. It binds when a request is made, keeps
 * the requests made before it is connected and sends them once it is.
 */
public class BillingService implements ServiceConnection {
    private static final String TAG = "BillingService";
    /**
     * Static and never reset, so ids stay distinct across all instances in the process; because of
     * the pre-increment the first request gets 1.
     */
    private static long sNextRequestId;
    private Context mContext;
    private boolean mBound;
    private Messenger mService;
    /**
     * Requests waiting for a connection; run appends to it, and only sendPendingRequests empties
     * it, after a full pass.
     */
    private final List<BillingRequest> mPendingRequests = new ArrayList<BillingRequest>();
    /**
     * Keyed by request id; a reply removes its entry, so a second reply with the same id finds
     * nothing and is dropped.
     */
    private final Map<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

    /** Replies from the Market: a response code for a request id, or a purchase state change. */
    private final Messenger mReplies = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle reply = msg.getData();
            // A reply carrying RESPONSE_CODE finishes a request, and an id with no entry gives
            // null and is ignored; any other Bundle is read as a purchase state change.
            if (reply.containsKey(Consts.RESPONSE_CODE)) {
                BillingRequest request = mSentRequests.remove(reply.getLong(Consts.REQUEST_ID));
                if (request != null) {
                    request.responseCodeReceived(Consts.ResponseCode.valueOf(reply.getInt(Consts.RESPONSE_CODE)));
                }
            } else {
                // Stores the order through mContext and then notifies the observer.
                ResponseHandler.purchaseResponse(mContext,
                        Consts.PurchaseState.valueOf(reply.getInt(Consts.PURCHASE_STATE)),
                        reply.getString(Consts.ITEM_ID), reply.getString(Consts.ORDER_ID),
                        reply.getLong(Consts.PURCHASE_TIME), reply.getString(Consts.DEVELOPER_PAYLOAD));
            }
        }
    });

    abstract class BillingRequest {
        /**
         * Field initializers run before the constructor body, so the id is already set when the
         * constructor puts it in the Bundle.
         */
        final long mRequestId = ++sNextRequestId;
        /**
         * This Bundle is the whole Message payload; subclasses add their own keys after super().
         */
        final Bundle mRequest = new Bundle();

        BillingRequest(String method) {
            mRequest.putString(Consts.BILLING_REQUEST, method);
            mRequest.putLong(Consts.REQUEST_ID, mRequestId);
        }

        abstract void responseCodeReceived(Consts.ResponseCode responseCode);
    }

    private class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super("CHECK_BILLING_SUPPORTED");
        }

        void responseCodeReceived(Consts.ResponseCode responseCode) {
            // Any code other than RESULT_OK is reported as unsupported.
            ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;

        RequestPurchase(String productId, String developerPayload, String type) {
            super("REQUEST_PURCHASE");
            mProductId = productId;
            mRequest.putString(Consts.ITEM_ID, productId);
            mRequest.putString(Consts.ITEM_TYPE, type);
            mRequest.putString(Consts.DEVELOPER_PAYLOAD, developerPayload);
        }

        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        RestoreTransactions() {
            super("RESTORE_TRANSACTIONS");
        }

        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void checkBillingSupported() {
        run(new CheckBillingSupported());
    }

    public void requestPurchase(String productId, String developerPayload, String type) {
        run(new RequestPurchase(productId, developerPayload, type));
    }

    public void restoreTransactions() {
        run(new RestoreTransactions());
    }

    /**
     * On a live connection the new request goes out together with anything still queued. Otherwise
     * a bind is tried only while mBound is false, so several early requests share one bind. If
     * bindService returns false, the next request tries again.
     */
    private void run(BillingRequest request) {
        mPendingRequests.add(request);
        if (mService != null) {
            sendPendingRequests();
        } else if (!mBound) {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            // setPackage limits the intent to the Market's package, so only its service can answer
            // the bind.
            mBound = mContext.bindService(intent.setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);
        }
    }

    private void sendPendingRequests() {
        // Each request is recorded before it is sent, so the reply handler can find it by id.
        for (BillingRequest request : mPendingRequests) {
            Message msg = Message.obtain();
            msg.setData(request.mRequest);
            msg.replyTo = mReplies;
            mSentRequests.put(request.mRequestId, request);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "the Market is gone", e);
            }
        }
        // Cleared after the loop, because removing items while iterating the list would throw
        // ConcurrentModificationException; requests whose send failed are dropped too, after being
        // logged.
        mPendingRequests.clear();
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the binder, then sends everything queued while the bind was pending.
        mService = new Messenger(service);
        sendPendingRequests();
    }

    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    /**
     * If it is called when not bound, it only resets state; the next request binds again.
     */
    public void unbind() {
        if (mBound) mContext.unbindService(this);
        mBound = false;
        mService = null;
    }
}
