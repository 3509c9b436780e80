/*
 * Enums and Bundle keys shared by the billing client and the Market service. Int codes travel in
 * Bundles as enum ordinals, so the order of the constants is part of the protocol.
 */
package com.galvitec.billing;

/** Codes and Bundle keys shared with the Market's billing service. */
public class Consts {
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

        /**
         * Maps a reply's int to a constant by position, so 1 gives RESULT_USER_CANCELED; a
         * negative or too-large index throws ArrayIndexOutOfBoundsException.
         */
        public static ResponseCode valueOf(int index) {
            return values()[index];
        }
    }

    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        public static PurchaseState valueOf(int index) {
            return values()[index];
        }
    }

    public static final String BILLING_REQUEST = "BILLING_REQUEST";
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID = "ITEM_ID";
    public static final String ITEM_TYPE = "ITEM_TYPE";
    public static final String ORDER_ID = "ORDER_ID";
    public static final String PURCHASE_STATE = "PURCHASE_STATE";
    public static final String PURCHASE_TIME = "PURCHASE_TIME";
    public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
}
