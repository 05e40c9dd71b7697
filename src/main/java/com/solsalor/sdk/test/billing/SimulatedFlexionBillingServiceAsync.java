/*
 * Implements the asynchronous billing interface on top of a simulated server. The server is chosen
 * once at construction from the test data: a remote server when that data asks for the remote test
 * data service, otherwise a local one. Each request method rejects null arguments with
 * IllegalArgumentException, wraps the callback in a proxy so results arrive on a separate thread,
 * logs the call and hands it to the server. dispose forwards to the same server.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.FlexionBillingServiceAsync;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;

import java.util.List;

/**
 * Simulated billing service that forwards calls to a local or remote test server
 */
class SimulatedFlexionBillingServiceAsync implements
        FlexionBillingServiceAsync {

    /**
     * Chosen in the constructor and used by every request and by dispose.
     */
    private final IFlexionBillingServer flexionServer;

    public SimulatedFlexionBillingServiceAsync(Context context) {

        FSdkTestLog.info("Starting Flexion Billing Service...");
        // A null context fails here with IllegalArgumentException before any test data is read or
        // any server is built.
        assertNotNull(context, "context");

        BillingTestData testData = BillingTestData.newInstance(context);
        if (testData.useRemoteTestDataService()) {
            this.flexionServer = new SimulatedFlexionServerRemote(context);
        } else {
            this.flexionServer = new SimulatedFlexionServerLocal(context);
        }

        FSdkTestLog.info("Flexion Billing Service started");
    }

    /**
     * The message names the argument. For example, assertNotNull(null, "itemIds") throws "Argument
     * 'itemIds' can not be null".
     */
    private static void assertNotNull(Object o, String message) {
        if (o == null) {
            throw new IllegalArgumentException("Argument '" + message + "' can not be null");
        }
    }

    @Override
    public void consumePurchase(
            String purchaseToken, OnConsumeFinishedCallback consumeListener) {

        assertNotNull(purchaseToken, "purchaseToken");
        assertNotNull(consumeListener, "consumeListener");

        // The proxy replaces the parameter, so both the log line and the server get the proxy. The
        // cast holds because wrapProxy returns a proxy that implements the interface it matched.
        consumeListener = (OnConsumeFinishedCallback) SimulatedBillingCallbackProxy
                .wrapProxy(consumeListener);
        // Logging happens after wrapping, so this prints the proxy, whose toString gives the
        // wrapped callback's class name.
        FSdkTestLog.info("calling consumePurchase(" + purchaseToken + ", "
                + consumeListener + ")");
        this.flexionServer.consumePurchase(purchaseToken, consumeListener);
    }

    @Override
    public void dispose() {
        // The server is disposed before the closing message is logged.
        this.flexionServer.dispose();
        FSdkTestLog.info("Closing Flexion Billing Service!");
    }

    @Override
    public void getItemDetails(ItemType itemType,
            List<String> itemIds, OnQueryItemDetailsFinishedCallback itemDetailsFinishedCallback)
            throws BillingException {
        
        // Only the list reference is checked. An empty itemIds list goes to the server as it is.
        assertNotNull(itemType, "itemType");
        assertNotNull(itemIds, "itemIds");
        assertNotNull(itemDetailsFinishedCallback, "itemDetailsFinishedCallback");

        itemDetailsFinishedCallback = (OnQueryItemDetailsFinishedCallback) SimulatedBillingCallbackProxy
                .wrapProxy(itemDetailsFinishedCallback);
        FSdkTestLog.info("calling getItemDetails(" + itemType + ", "
                + itemIds + ", " + itemDetailsFinishedCallback + ")");
        this.flexionServer.getItemDetails(itemType, itemIds,
                itemDetailsFinishedCallback);
    }

    @Override
    public void getPurchases(ItemType itemType,
            List<String> itemIds, OnQueryGetPurchasesFinishedCallback purchaseFinishedCallback)
            throws BillingException {
        
        assertNotNull(itemType, "itemType");
        assertNotNull(itemIds, "itemIds");
        assertNotNull(purchaseFinishedCallback, "purchaseFinishedCallback");

        purchaseFinishedCallback = (OnQueryGetPurchasesFinishedCallback) SimulatedBillingCallbackProxy
                .wrapProxy(purchaseFinishedCallback);
        FSdkTestLog.info("calling getPurchases(" + itemType + ", "
                + itemIds + ", " + purchaseFinishedCallback + ")");
        this.flexionServer.getPurchases(itemType, itemIds,
                purchaseFinishedCallback);
    }

    @Override
    public void isBillingSupported(ItemType itemType,
            OnQueryBillingSupportedCallback billingSupportListener)
            throws BillingException {

        assertNotNull(itemType, "itemType");
        assertNotNull(billingSupportListener, "billingSupportListener");

        billingSupportListener = (OnQueryBillingSupportedCallback) SimulatedBillingCallbackProxy
                .wrapProxy(billingSupportListener);
        FSdkTestLog.info("calling isBillingSupported(" + itemType + ", "
                + billingSupportListener + ")");
        this.flexionServer.isBillingSupported(itemType, billingSupportListener);
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String itemId,
            ItemType itemType, String payload,
            OnPurchaseFinishedCallback callback) throws BillingException {

        assertNotNull(activity, "activity");
        assertNotNull(itemId, "itemId");
        assertNotNull(itemType, "itemType");
        // payload is required like every other argument, so a null payload throws before any
        // purchase flow starts.
        assertNotNull(payload, "payload");
        assertNotNull(callback, "callback");

        callback = (OnPurchaseFinishedCallback) SimulatedBillingCallbackProxy
                .wrapProxy(callback);
        // The activity is logged by its class name only, not by its full toString.
        FSdkTestLog.info("calling launchPurchaseFlow(" + Utils.className(activity) + ", " + itemId
                + ", " + itemType + ", " + payload + ", " + callback + ")");
        this.flexionServer.launchPurchaseFlow(activity, itemId, itemType,
                payload, callback);
    }
}
