/*
 * Drives the simulated purchase flow for one item. triggerPurchase shows a progress dialog, asks
 * the billing server whether the item already has a pending purchase, and builds an options dialog
 * whose list depends on that answer. The tapped option label comes back through
 * simulatePurchaseClick, which maps it to a server simulation or a direct listener call and then
 * dismisses the dialogs. The back key counts as a cancel. The dialog and view fields are only
 * touched inside runnables passed to runOnUiThread.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;

class PurchaseOptionsUIManager implements IBackPressedHandler {
    private final Activity activity;
    private final String developerPayload;
    private final Item item;
    private final OnPurchaseFinishedCallback purchaseListener;
    private final IFlexionBillingServer flexionServer;
    /**
     * Null until the first triggerPurchase and replaced on every recreateDialog, which is why the
     * dismiss paths check for null.
     */
    private PurchaseOptionsDialog optionsDialog;
    private PurchaseOptionsProgressDialog progressDialog;
    private PurchaseOptionsView purchaseOptionsView;

    PurchaseOptionsUIManager(Activity activity, IFlexionBillingServer flexionServer, Item item, String developerPayload,
                             OnPurchaseFinishedCallback purchaseListener) {
        this.activity = activity;
        this.developerPayload = developerPayload;
        this.item = item;
        this.purchaseListener = purchaseListener;
        this.flexionServer = flexionServer;
    }

    /**
     * Dismisses whichever dialogs exist and skips fields that are still null, so it can run before
     * any dialog was built.
     */
    private void closeFlexionUI() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FSdkTestLog.info("CLOSING Flexion Billing purchase flow UI");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (optionsDialog != null) {
                    optionsDialog.dismiss();
                }
            }
        });
    }

    private void recreateDialog() {
        // read on the calling thread: the remote server fetches it and can't do so on the UI thread
        final boolean hasPendingPurchase = flexionServer.hasPendingPurchase(item);
        // A dialog from an earlier trigger is dismissed before the field is overwritten, so it
        // does not stay on screen. The view is rebuilt each time so its option list matches the
        // pending state just read.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (optionsDialog != null) {
                    optionsDialog.dismiss();
                }
                purchaseOptionsView = new PurchaseOptionsView(activity, item, PurchaseOptionsUIManager.this,
                        hasPendingPurchase);
                optionsDialog = new PurchaseOptionsDialog(activity, item, PurchaseOptionsUIManager.this,
                        purchaseOptionsView, hasPendingPurchase);
                FSdkTestLog.info("STARTING Flexion Billing purchase flow UI");
                optionsDialog.show();
            }
        });
    }

    private void showProgressDialog() {
        // closeFlexionUI is posted first, so its dismissals run before the show below. On the UI
        // thread both run inline in order; off it, both are queued in order.
        closeFlexionUI();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Obtained once and then reused; later calls only show it again.
                if (progressDialog == null) {
                    progressDialog = PurchaseOptionsProgressDialog.getInstance(activity);
                }
                progressDialog.show();
            }
        });
    }

    /**
     * Each simulate method calls the server or the listener first and then closes the dialogs. The
     * close is posted to the UI thread, so it runs after that call has returned.
     */
    private void simulateBillingError(BillingError.ResponseType result, String message) {
        flexionServer.simulateBillingError(result, message, purchaseListener);
        closeFlexionUI();
    }

    private void simulatePendingPurchase() {
        flexionServer.simulatePendingPurchase(item, developerPayload, purchaseListener);
        closeFlexionUI();
    }

    private void simulatePendingToCanceled() {
        flexionServer.pendingPurchaseToCanceled(item);
        purchaseListener.onError(new TestBillingErrorImpl(BillingError.ResponseType.ERROR, "Simulated PENDING to CANCELED transition. The item is treated as failed."));
        closeFlexionUI();
    }

    private void simulatePendingToPurchased() {
        flexionServer.pendingPurchaseToPurchased(item);
        purchaseListener.onError(new TestBillingErrorImpl(BillingError.ResponseType.ERROR, "Simulated PENDING to PURCHASED transition. The item should be returned with the next getPurchases() call"));
        closeFlexionUI();
    }

    private void simulateSuccessfulPurchase() {
        flexionServer.simulateSuccessfulPurchase(item, developerPayload, purchaseListener);
        closeFlexionUI();
    }

    private void simulateUserCancel() {
        purchaseListener.onUserCanceled();
        closeFlexionUI();
    }

    /**
     * Back is handled exactly like choosing CANCEL: the listener gets onUserCanceled and the
     * dialogs close.
     */
    @Override
    public void onBackPressed() {
        simulateUserCancel();
    }

    /**
     * The labels are those shown in the list rows. The five named actions are matched ignoring
     * case, so "ok" and "OK" both simulate a success. Each test is a whole-string match, so the
     * order of the checks does not matter.
     */
    void simulatePurchaseClick(String purchaseOption) {
        FSdkTestLog.debug("The purchase action: " + purchaseOption);

        if ("OK".equalsIgnoreCase(purchaseOption)) {
            simulateSuccessfulPurchase();
        } else if ("PENDING".equalsIgnoreCase(purchaseOption)) {
            simulatePendingPurchase();
        } else if ("CANCEL".equalsIgnoreCase(purchaseOption)) {
            simulateUserCancel();
        } else if ("PENDING_TO_PURCHASED".equalsIgnoreCase(purchaseOption)) {
            simulatePendingToPurchased();
        } else if ("PENDING_TO_CANCELED".equalsIgnoreCase(purchaseOption)) {
            simulatePendingToCanceled();
        } else {
            // Any other label must be the exact, case-sensitive name of a
            // BillingError.ResponseType constant. If it is not, Enum.valueOf throws
            // IllegalArgumentException before simulateBillingError runs, so no dialog is closed.
            simulateBillingError(BillingError.ResponseType.valueOf(purchaseOption), "Test error: " + purchaseOption);
        }
    }

    /**
     * Synchronized so that concurrent triggers post their progress and rebuild steps as a pair,
     * without interleaving. The progress dialog is queued before recreateDialog reads the pending
     * state, so off the UI thread it can already be visible during that read.
     */
    synchronized void triggerPurchase() {
        showProgressDialog();
        recreateDialog();
    }
}
