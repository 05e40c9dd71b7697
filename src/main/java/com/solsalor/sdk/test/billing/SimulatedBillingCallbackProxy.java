/*
 * Wraps billing callbacks in proxies that log each callback call and then forward it to the
 * wrapped callback on a newly started thread. wrapProxy picks the proxy by testing the callback
 * against the known callback interfaces in a fixed order, and throws for any other type. Every
 * proxy extends CallbackProxy, which holds the wrapped callback, forwards onError on its own
 * thread and names the wrapped class in log lines. Each call gets its own thread, so two calls on
 * one proxy have no guaranteed order between them.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.FlexionBillingCallback;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

import java.util.Map;

/**
 * Proxy all callback's so that they are called on a separate thread.
 */
class SimulatedBillingCallbackProxy {

    /**
     * The checks run in this order, so a callback that implements several of these interfaces gets
     * only the proxy of the first one it matches.
     */
    public static <CALLBACK extends FlexionBillingCallback> CALLBACK wrapProxy(
            CALLBACK callback) {
        if (callback instanceof OnConsumeFinishedCallback) {
            // The cast to CALLBACK is unchecked. Callers cast the result back to the interface
            // they passed in, and that works because each proxy implements the interface it was
            // matched on.
            return (CALLBACK) new OnConsumeFinishedCallbackProxy(
                    (OnConsumeFinishedCallback) callback);
        }
        if (callback instanceof OnPurchaseFinishedCallback) {
            return (CALLBACK) new OnPurchaseFinishedCallbackProxy(
                    (OnPurchaseFinishedCallback) callback);
        }
        if (callback instanceof OnQueryGetPurchasesFinishedCallback) {
            return (CALLBACK) new OnQueryGetPurchasesFinishedCallbackProxy(
                    (OnQueryGetPurchasesFinishedCallback) callback);
        }
        if (callback instanceof OnQueryBillingSupportedCallback) {
            return (CALLBACK) new IsBillingSupportedCallbackProxy(
                    (OnQueryBillingSupportedCallback) callback);
        }
        if (callback instanceof OnQueryItemDetailsFinishedCallback) {
            return (CALLBACK) new OnQueryItemDetailsFinishedCallbackProxy(
                    (OnQueryItemDetailsFinishedCallback) callback);
        }
        // A null callback fails every instanceof test and also ends up here, with "null" in the
        // message.
        throw new IllegalArgumentException("Callback type \"" + callback
                + "\" is not recognised!");
    }

    private static class OnQueryItemDetailsFinishedCallbackProxy
            extends
            CallbackProxy<OnQueryItemDetailsFinishedCallback>
            implements OnQueryItemDetailsFinishedCallback {

        OnQueryItemDetailsFinishedCallbackProxy(OnQueryItemDetailsFinishedCallback callback) {
            super(callback);
        }

        @Override
        public void onSuccess(final ItemType itemType,
                final Map<String, Item> itemDetails) {
            // Starting a fresh thread keeps the wrapped callback off the caller's thread. The
            // parameters are final so the anonymous thread can capture them.
            new Thread() {
                public void run() {
                    log("onSuccess(" + itemType + ", "
                            + itemDetails + ")");
                    proxied.onSuccess(itemType, itemDetails);
                }
            }.start();
        }
    }

    private static class IsBillingSupportedCallbackProxy extends
            CallbackProxy<OnQueryBillingSupportedCallback> implements
            OnQueryBillingSupportedCallback {

        IsBillingSupportedCallbackProxy(OnQueryBillingSupportedCallback callback) {
            super(callback);
        }

        /**
         * Forwards only the item type, which the wrapped callback receives unchanged on the new
         * thread.
         */
        @Override
        public void onSuccess(final ItemType itemType) {
            new Thread() {
                public void run() {
                    log("onSuccess(" + itemType + ")");
                    proxied.onSuccess(itemType);
                }
            }.start();
        }
    }

    private static class OnQueryGetPurchasesFinishedCallbackProxy extends
            CallbackProxy<OnQueryGetPurchasesFinishedCallback> implements
            OnQueryGetPurchasesFinishedCallback {

        OnQueryGetPurchasesFinishedCallbackProxy(OnQueryGetPurchasesFinishedCallback callback) {
            super(callback);
        }

        @Override
        public void onSuccess(final ItemType itemType,
                final Map<String, Purchase> purchases) {
            new Thread() {
                public void run() {
                    log("onSuccess(" + itemType + ", " + purchases + ")");
                    proxied.onSuccess(itemType, purchases);
                }
            }.start();
        }
    }

    /**
     * Each of the three purchase outcomes, plus onError from the base class, is forwarded on a
     * thread of its own.
     */
    private static class OnPurchaseFinishedCallbackProxy extends
            CallbackProxy<OnPurchaseFinishedCallback> implements
            OnPurchaseFinishedCallback {

        OnPurchaseFinishedCallbackProxy(OnPurchaseFinishedCallback callback) {
            super(callback);
        }

        @Override
        public void onPending(final Purchase purchase) {
            new Thread() {
                public void run() {
                    log("onPending(" + purchase + ")");
                    proxied.onPending(purchase);
                }
            }.start();
        }

        @Override
        public void onSuccess(final Purchase purchase) {
            new Thread() {
                public void run() {
                    log("onSuccess(" + purchase + ")");
                    proxied.onSuccess(purchase);
                }
            }.start();
        }

        @Override
        public void onUserCanceled() {
            new Thread() {
                public void run() {
                    log("onUserCanceled()");
                    proxied.onUserCanceled();
                }
            }.start();
        }
    }

    private static class OnConsumeFinishedCallbackProxy extends
            CallbackProxy<OnConsumeFinishedCallback> implements
            OnConsumeFinishedCallback {

        OnConsumeFinishedCallbackProxy(OnConsumeFinishedCallback callback) {
            super(callback);
        }

        @Override
        public void onSuccess() {
            new Thread() {
                public void run() {
                    log("onSuccess()");
                    proxied.onSuccess();
                }
            }.start();
        }
    }

    /**
     * The shared base holds the wrapped callback and forwards onError, so the subclasses only add
     * their own success methods.
     */
    private static abstract class CallbackProxy<PROXY_CALLBACK extends FlexionBillingCallback>
            implements FlexionBillingCallback {
        /**
         * Set once in the constructor. Every forwarding thread of this proxy calls this object.
         */
        protected final PROXY_CALLBACK proxied;

        CallbackProxy(PROXY_CALLBACK proxied) {
            this.proxied = proxied;
        }

        protected void log(String s) {
            // Each log line starts with the wrapped callback's class name, taken from toString.
            FSdkTestLog.debug(toString() + ": " + s);
        }

        @Override
        public void onError(final BillingError message) {
            new Thread() {
                public void run() {
                    log("onError(" + message + ")");
                    proxied.onError(message);
                }
            }.start();
        }

        @Override
        public String toString() {
            // Reports the wrapped callback's class, not the proxy's, so service log lines that
            // print the proxy name the caller's callback.
            return Utils.className(proxied);
        }
    }
}
