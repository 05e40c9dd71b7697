package com.renlano.gateway.core.pay;

import android.app.Activity;
import android.content.Context;

import com.renlano.gateway.core.IGWSdkAPICallback.ISdkConsumeCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkPayCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkSkuDetailsCallback;
import com.renlano.gateway.core.util.AppLogger;

import java.util.List;

/**
 * Fallback when the store type is unknown or its billing library is missing: each call only logs.
 */
public class NonePayManager implements PayManager {

    @Override
    public void release() {
        AppLogger.info("--NonePayManager--release");

    }

    /**
     * The callback is never invoked, so a pay request from the caller gets no answer at all.
     */
    @Override
    public void doSdkPay(Activity activity, String orderId, String gwKey, String roleId, ISdkPayCallback callback) {
        AppLogger.error("--NonePayManager--doSdkPay");
    }

    @Override
    public void init(Context context) {
        AppLogger.info("--NonePayManager--init");


    }

    @Override
    public void checkConsumeAndSubmit(Context context, String gwKey, String purchaseToken, boolean isSolve, ISdkConsumeCallback callback) {
        AppLogger.error("--NonePayManager--checkConsumeAndSubmit");
    }

    @Override
    public void getPurchaseProducts(Context context, List<String> productIds, boolean isInApp, ISdkSkuDetailsCallback callback) {
        AppLogger.error("--NonePayManager--getPurchaseProducts");
    }
}
