/*
 * Stand-in for the ONE store IAP SDK (com.onestore.iap.api, API v5), which no registry serves:
 * only the members that the gateway calls. The store behind it is StandInOneStore.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {

    public static class IapException extends Exception {
        public IapException(String message) {
            super(message);
        }
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private PurchaseFlowListener mFlowListener;

    public PurchaseClient(Context context, String base64PublicKey) {
    }

    /**
     * Only onConnected or onDisconnected is ever called. Unlike the SDK,
     * onErrorNeedUpdateException is never called, even when the ONE store service would need an
     * install or update.
     */
    public void connect(final ServiceConnectionListener listener) {
        mHandler.post(() -> {
            mConnected = StandInOneStore.answer("connect").getCode() == 0;
            if (mConnected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        });
    }

    public void terminate() {
        mConnected = false;
        mFlowListener = null;
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        run(listener, "support", () -> listener.onSuccess());
    }

    public void queryProductsAsync(int apiVersion, final ArrayList<String> productIds, String productType,
                                   final QueryProductsListener listener) {
        run(listener, "query", () -> listener.onSuccess(StandInOneStore.details(productIds)));
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        // The productType is only echoed back and not used as a filter, so every owned purchase is
        // returned whatever type is asked for.
        run(listener, "purchases", () -> listener.onSuccess(StandInOneStore.owned(), productType));
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        run(listener, "consume", () -> {
            IapResult result = StandInOneStore.consume(purchaseData);
            if (result.getCode() == 0) {
                listener.onSuccess(purchaseData);
            } else {
                listener.onError(result);
            }
        });
    }

    /**
     * Opens the store's purchase screen for a result under requestCode; the result goes to
     * handlePurchaseData.
     */
    public void launchPurchaseFlowAsync(int apiVersion, final Activity activity, final int requestCode, final String productId,
                                        String productName, String productType, final String developerPayload,
                                        final String gameUserId, boolean promotionApplicable, final PurchaseFlowListener listener) {
        run(listener, "launch", () -> {
            mFlowListener = listener;
            activity.startActivityForResult(new Intent(StandInOneStore.ACTION_PURCHASE)
                    .putExtra("productId", productId)
                    .putExtra("developerPayload", developerPayload)
                    .putExtra("gameUserId", gameUserId), requestCode);
        });
    }

    public boolean handlePurchaseData(Intent data) {
        PurchaseFlowListener listener = mFlowListener;
        if (listener == null || data == null || !data.hasExtra("responseCode")) {
            return false;
        }
        mFlowListener = null;
        int code = data.getIntExtra("responseCode", -1);
        if (code == 0) {
            listener.onSuccess(new PurchaseData(data.getStringExtra("purchaseData"), data.getStringExtra("signature")));
        } else {
            listener.onError(new IapResult(code, "purchase failed"));
        }
        return true;
    }

    /**
     * Of the error callbacks, only onError and onErrorRemoteException are reached here.
     * onErrorSecurityException and onErrorNeedUpdateException, which the SDK can call, are never
     * called.
     */
    private void run(final ErrorListener listener, final String operation, final Runnable onOk) {
        mHandler.post(() -> {
            if (!mConnected) {
                listener.onErrorRemoteException();
                return;
            }
            IapResult result = StandInOneStore.answer(operation);
            if (result.getCode() == 0) {
                onOk.run();
            } else {
                listener.onError(result);
            }
        });
    }
}
