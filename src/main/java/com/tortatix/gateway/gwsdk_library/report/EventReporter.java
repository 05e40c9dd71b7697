/*
 * Each public report builds a map of string fields and hands it to upload. upload tags the map
 * with the store and sends it as one named event through DfgaPlatform under a fixed task id. The
 * three error reports share the one-key message map. Nothing comes back to the caller, so the
 * result of an upload is not seen here.
 */
package com.tortatix.gateway.gwsdk_library.report;

import android.content.Context;

import com.renlano.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the ONE store purchase steps to the DFGA analytics that the gateway starts at init.
 */
public class EventReporter {
    /** The DFGA task the app reports under, as the global SDK's recorder does. */
    private static final int TASK_ID = 4;

    public static void reportPurchaseResult(Context context, String productId, String userId, String orderId, String result, String code) {
        // HashMap accepts null values, so a missing order id or code is put as a null entry rather
        // than left out.
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("userId", userId);
        params.put("orderId", orderId);
        params.put("result", result);
        params.put("code", code);
        upload(context, "gatewayPurchaseResult", params);
    }

    public static void reportServiceError(Context context, String message) {
        upload(context, "gatewayServiceError", message(message));
    }

    public static void reportQueryProductsError(Context context, String message) {
        upload(context, "gatewayQueryProductsError", message(message));
    }

    public static void reportQueryPurchasesError(Context context, String message) {
        upload(context, "gatewayQueryPurchasesError", message(message));
    }

    public static void reportUnconsumedPurchase(Context context, String productId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("userId", userId);
        upload(context, "gatewayUnconsumedPurchase", params);
    }

    /**
     * A fresh mutable map is needed because upload adds the store key to it.
     */
    private static Map<String, String> message(String message) {
        Map<String, String> params = new HashMap<>();
        params.put("message", message);
        return params;
    }

    private static void upload(Context context, String eventName, Map<String, String> params) {
        // Put after the event's own fields, so every event carries store=onestore and any earlier
        // "store" key is overwritten.
        params.put("store", "onestore");
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, eventName, params);
    }
}
