/*
 * Stand-in for Google Play Billing (com.android.billingclient), which is not on Maven Central:
 * only the members that the gateway's GooglePayManager calls. The store behind it is StandInPlayStore.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Does nothing, and build never throws, whereas the library's build throws when no
         * listener is set or pending purchases are not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * This stub never calls onBillingServiceDisconnected, so a dropped connection cannot be tested
     * through it.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(() -> {
            BillingResult result = StandInPlayStore.answer("connect");
            mReady = result.getResponseCode() == BillingResponseCode.OK;
            listener.onBillingSetupFinished(result);
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = check("query");
        final List<SkuDetails> details = result.getResponseCode() == BillingResponseCode.OK
                ? StandInPlayStore.details(params.getSkusList()) : null;
        mHandler.post(() -> listener.onSkuDetailsResponse(result, details));
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!mReady) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final String packageName = activity.getPackageName();
        mHandler.post(() -> {
            BillingResult result = StandInPlayStore.answer("purchase");
            List<Purchase> purchases = null;
            if (result.getResponseCode() == BillingResponseCode.OK) {
                Purchase purchase = StandInPlayStore.purchase(packageName, params);
                if (purchase == null) {
                    result = StandInPlayStore.unpaid(params.getSkuDetails().getSku());
                } else {
                    purchases = Collections.singletonList(purchase);
                }
            }
            mListener.onPurchasesUpdated(result, purchases);
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * skuType is ignored: every owned purchase is returned, while the library returns only
     * purchases of the given type.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult result = check("purchases");
        final List<Purchase> purchases = StandInPlayStore.owned();
        mHandler.post(() -> listener.onQueryPurchasesResponse(result,
                result.getResponseCode() == BillingResponseCode.OK ? purchases : Collections.<Purchase>emptyList()));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        BillingResult checked = check("consume");
        final BillingResult result = checked.getResponseCode() != BillingResponseCode.OK ? checked
                : StandInPlayStore.consume(params.getPurchaseToken());
        mHandler.post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    private BillingResult check(String operation) {
        if (!mReady) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        return StandInPlayStore.answer(operation);
    }
}
