/*
 * Null-object PayManager that PayManagerFactory returns when a store cannot be used. Each
 * operation only logs and, where a callback is given, reports failure at once.
 */
package com.renlano.gateway.core.pay;

import android.app.Activity;
import android.content.Context;

import com.renlano.gateway.core.GWSdkPlatform;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkConsumeCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkPayCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkSkuDetailsCallback;
import com.renlano.gateway.core.util.AppLogger;

import java.util.List;

/**
 * Fallback when the store type is unknown or its billing library is missing: each call logs and answers with a failure.
 */
public class NonePayManager implements PayManager {

    @Override
    public void release() {
        AppLogger.info("--NonePayManager--release");

    }

    @Override
    public void doSdkPay(Activity activity, String orderId, String gwKey, String roleId, ISdkPayCallback callback) {
        AppLogger.error("--NonePayManager--doSdkPay");
        // -1000 is also the code CorePlatform sends when init has not succeeded, so the code alone
        // does not tell the two cases apart.
        if (callback != null) callback.onPayFailure(-1000);
    }

    @Override
    public void init(Context context) {
        // init and release only log, so a fresh instance on every factory call costs nothing
        // beyond the object.
        AppLogger.info("--NonePayManager--init");


    }

    @Override
    public void checkConsumeAndSubmit(Context context, String gwKey, String purchaseToken, boolean isSolve, ISdkConsumeCallback callback) {
        AppLogger.error("--NonePayManager--checkConsumeAndSubmit");
        // Consume always ends as CONSUME_FAIL, never CONSUME_NO_PURCHASE.
        if (callback != null) callback.onConsumeFinish(GWSdkPlatform.CONSUME_FAIL);
    }

    @Override
    public void getPurchaseProducts(Context context, List<String> productIds, boolean isInApp, ISdkSkuDetailsCallback callback) {
        AppLogger.error("--NonePayManager--getPurchaseProducts");
        if (callback != null) callback.onQueryFailure(-1000);
    }
}
