/*
 * Translates a billing error's response type into a numeric SDK error code. Each of the eight
 * listed types gets its own code from 201 to 208, and any other type falls back to 209.
 */
package com.renlano.global.core.moudle.flexion;

import com.solsalor.sdk.billing.BillingError;

class BillingErrorCodes {
    // 将 Flexion 计费错误映射为 SDK 错误码
    public static int toErrorCode(BillingError error) {
        switch (error.getResponseType()) {
            case ABORT_DURING_PURCHASE_CALL:
                return 201;
            case BILLING_UNAVAILABLE:
                return 202;
            case SIM_ERROR:
                return 203;
            case ITEM_UNAVAILABLE:
                return 204;
            case ITEM_ALREADY_OWNED:
                return 205;
            case ITEM_NOT_OWNED:
                return 206;
            case DEVELOPER_ERROR:
                return 207;
            case REQUEST_FAILED:
                return 208;
            // 209 also serves as the generic failure code elsewhere: FlexionPayImpl sends it
            // directly when a paid product has no owned purchase.
            default:
                return 209;
        }
    }
}
