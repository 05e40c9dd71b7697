/*
 * Offers a blocking billing interface by running each request through the simulated asynchronous
 * service and holding the calling thread until the callback arrives. For each request, a task
 * object is created that is itself the callback: its constructor issues the asynchronous call, and
 * get() waits on the task's monitor until onSuccess or onError records an outcome. get() then
 * returns the value or throws a BillingFailureException built from the error. The asynchronous
 * service's proxies deliver the callback on a new thread, which completes the task while the
 * caller waits. launchPurchaseFlow is passed straight through and does not block.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.BillingFailureException;
import com.solsalor.sdk.billing.FlexionBillingCallback;
import com.solsalor.sdk.billing.FlexionBillingServiceAsync;
import com.solsalor.sdk.billing.FlexionBillingServiceSync;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

import java.util.List;
import java.util.Map;

/**
 * Blocking billing service built on the simulated asynchronous service
 */
class SimulatedFlexionBillingServiceSync implements
        FlexionBillingServiceSync {

    /**
     * Every blocking request goes through this single asynchronous service, built from the same
     * context.
     */
    private final FlexionBillingServiceAsync flexionBillingService;

    public SimulatedFlexionBillingServiceSync(Context context) {
        this.flexionBillingService = new SimulatedFlexionBillingServiceAsync(context);
    }

    @Override
    public void consumePurchase(String purchaseToken) {
        // Blocks until the consume finishes. The Void result is discarded, but an error still
        // surfaces as a BillingFailureException from get().
        new OnConsumeFinishedTask(purchaseToken).get();
    }

    @Override
    public void dispose() {
        flexionBillingService.dispose();
    }

    @Override
    public Map<String, Item> getItemDetails(ItemType itemType,
            List<String> itemIds) throws BillingException {
        return new OnQueryItemDetailsFinishedTask(itemType, itemIds).get();
    }

    @Override
    public Map<String, Purchase> getPurchases(ItemType itemType,
            List<String> itemIds) throws BillingException {
        return new OnQueryGetPurchasesFinishedTask(itemType, itemIds).get();
    }

    @Override
    public boolean isBillingSupported(ItemType itemType)
            throws BillingException {
        // Returns true on success and false when the error says billing is unavailable. Any other
        // error throws.
        return new OnQueryBillingSupportedTask(itemType).get();
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String itemId,
            ItemType itemType, String payload,
            OnPurchaseFinishedCallback callback) throws BillingException {
        // Not wrapped in a task, so this returns at once and the outcome reaches the given
        // callback on a proxy thread.
        flexionBillingService.launchPurchaseFlow(activity, itemId, itemType, payload, callback);
        
    }

    /**
     * The subclass constructor starts the request through execute, and the caller then blocks in
     * get(). Meanwhile a callback on another thread stores the outcome and wakes the caller.
     */
    private abstract class FlexionBillingTask<R> implements FlexionBillingCallback {

        /**
         * null means still running, TRUE means success and FALSE means error. volatile makes the
         * callback thread's write visible to the waiting thread.
         */
        private volatile Boolean finishedSuccessfully;
        /**
         * Holds either the success value or the BillingError, and finishedSuccessfully tells which
         * one it is.
         */
        private volatile Object result;

        protected final void execute(Runnable task) {
            try {
                // A BillingException thrown during the call itself is stored as a DEVELOPER_ERROR,
                // so the caller sees it from get() like any other error. Other exceptions, such as
                // the IllegalArgumentException for a null argument, propagate out of the task
                // constructor.
                task.run();
            } catch (BillingException e1) {
                onError(new TestBillingErrorImpl(BillingError.ResponseType.DEVELOPER_ERROR, e1.getMessage()));
            }
        }

        @SuppressWarnings("unchecked")
        public final R get() {
            // Loops until a state is set, so a wakeup without a result, or an ignored
            // InterruptedException, just leads to another wait.
            while (finishedSuccessfully == null) {
                try {
                    synchronized (this) {
                        // re-check under the lock so a notify sent before wait() is not missed
                        if (finishedSuccessfully == null) {
                            wait();
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
            // On failure, result holds the BillingError stored by onError, and it is rethrown as a
            // BillingFailureException.
            if (!finishedSuccessfully) {
                throw BillingFailureException.fromBillingError((BillingError) result);
            }
            // result was set by this task's onSuccess(R), so it has type R. For the consume task
            // it is null.
            return (R) result;
        }

        @Override
        public void onError(BillingError message) {
            // result is written before the volatile flag, so a waiter that sees the flag also sees
            // the result.
            this.result = message;
            this.finishedSuccessfully = Boolean.FALSE;
            // we are done, notify
            synchronized (this) {
                // Notifying under the same monitor that get() uses pairs with its re-check, so a
                // waiter either sees the flag before waiting or is woken here.
                notifyAll();
            }
        }

        /**
         * Not a callback-interface method. Subclasses call it from their typed onSuccess to store
         * the unpacked value.
         */
        public void onSuccess(R r) {
            this.result = r;
            this.finishedSuccessfully = Boolean.TRUE;
            // we are done, notify
            synchronized (this) {
                notifyAll();
            }
        }
    }

    private class OnQueryItemDetailsFinishedTask extends
            FlexionBillingTask<Map<String, Item>> implements
            OnQueryItemDetailsFinishedCallback {

        public OnQueryItemDetailsFinishedTask(final ItemType itemType, final List<String> itemIds) {
            super.execute(new Runnable() {
                @Override
                public void run() {
                    // Passes the task itself as the callback. The service wraps it in a proxy, so
                    // onSuccess arrives on another thread while the caller sits in get().
                    flexionBillingService.getItemDetails(itemType, itemIds, OnQueryItemDetailsFinishedTask.this);
                }
            });
        }

        @Override
        public void onSuccess(ItemType itemType,
                Map<String, Item> detailsList) {
            // The item type is dropped, and only the details map becomes the result.
            super.onSuccess(detailsList);
        }
    }

    private class OnQueryGetPurchasesFinishedTask extends
            FlexionBillingTask<Map<String, Purchase>> implements
            OnQueryGetPurchasesFinishedCallback {

        public OnQueryGetPurchasesFinishedTask(final ItemType itemType, final List<String> itemIds) {
            super.execute(new Runnable() {
                @Override
                public void run() {
                    flexionBillingService.getPurchases(itemType, itemIds, OnQueryGetPurchasesFinishedTask.this);
                }
            });
        }

        @Override
        public void onSuccess(ItemType type, Map<String, Purchase> purchases) {
            super.onSuccess(purchases);
        }
    }

    private class OnConsumeFinishedTask extends FlexionBillingTask<Void>
            implements OnConsumeFinishedCallback {

        public OnConsumeFinishedTask(final String purchaseToken) {
            super.execute(new Runnable() {
                @Override
                public void run() {
                    flexionBillingService.consumePurchase(purchaseToken, OnConsumeFinishedTask.this);
                }
            });
        }

        @Override
        public void onSuccess() {
            // Calls the inherited onSuccess(R) with null, the only value a Void can take, to mark
            // the task complete.
            onSuccess(null);
        }
    }

    private class OnQueryBillingSupportedTask extends
            FlexionBillingTask<Boolean> implements
            OnQueryBillingSupportedCallback {

        public OnQueryBillingSupportedTask(final ItemType itemType) {
            super.execute(new Runnable() {
                @Override
                public void run() {
                    flexionBillingService.isBillingSupported(itemType, OnQueryBillingSupportedTask.this);
                }
            });
        }
        
        @Override
        public void onError(BillingError e) {
            // BILLING_UNAVAILABLE is treated as an answer here, not a failure. It completes the
            // task with false, so isBillingSupported returns false instead of throwing.
            if(e.getResponseType()==BillingError.ResponseType.BILLING_UNAVAILABLE){
                super.onSuccess(false);
            }else{
                super.onError(e);
            }
        }

        @Override
        public void onSuccess(ItemType type) {
            // The item type passed back is ignored, and any success counts as supported.
            super.onSuccess(true);
        }
    }


}
