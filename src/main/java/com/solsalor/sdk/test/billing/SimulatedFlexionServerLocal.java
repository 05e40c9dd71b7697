package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.List;
import java.util.Locale;

/**
 * This class mocks the Flexion server by looking into a simulated database
 * (actually just a bag of data) held in memory for convenience. The data and
 * the simulated responses are loaded from the test configuration through
 * {@link BillingTestData}.
 * <p/>
 * There are two components in building this simulation: 1.
 * SimulatedFlexionServerLocal class that implements a {@link IFlexionBillingServer}
 * 2. SimulatedFlexionServerLogic that contains the logic in simulating
 * actions in the server.
 * <p/>
 */
class SimulatedFlexionServerLocal implements IFlexionBillingServer {

	private final SimulatedDatabase simulatedDatabase;

	private SignatureService signatureService;

	private final SimulatedResponses simulatedResponses;

	/**
	 * Time for sleeping the thread before calling an action in the simulated
	 * server. The network delay is the same for all methods in
	 * {@link SimulatedFlexionServerLocal}.
	 */
	private final NetworkDelay globalNetworkDelay;

	/**
	 * Build a simulated local server based on the test data configuration
	 * supplied by the user
	 */
	public SimulatedFlexionServerLocal(Context ctx) {

		// The constructor treats a null result only when logging; every later line dereferences
		// billingTestData, so a null here fails with an exception before any field is set.
		BillingTestData billingTestData = BillingTestData.newInstance(ctx);

		// log current data/config
		log("*************************************************");
		log("*********** XML CONFIG START ******************");
		log((billingTestData != null) ? billingTestData.toString()
				: "{empty}");
		log("*********** XML CONFIG END ********************");
		log("*************************************************");

		// initialize
		this.simulatedDatabase = SimulatedDatabase.getInstance(ctx, billingTestData);
		this.simulatedResponses = new SimulatedResponses(billingTestData);
		this.signatureService = new SignatureService(
				billingTestData.getPrivateKey());
		this.globalNetworkDelay = billingTestData.getNetworkDelay();
	}

	private static void log(String m) {
		FSdkTestLog.debug("Simulated Server (Local): " + m);
	}

	private void simulateNetworkDelay() {
		int delay = 0;
		// If the sleep is interrupted, the method returns early and the remaining delay is
		// skipped; the call still goes on to the simulated server afterwards.
		try {
			delay = globalNetworkDelay.getDelayValue();
			log(String.format(Locale.ROOT,
					"Simulating %d ms network delay...", delay));
			// The same delay applies to every delayed API call and blocks the calling thread, so
			// these calls should not be made from the UI thread when the configured delay is
			// large.
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			// reset the interrupt flag, as we shouldn't swallow it
			// or reschedule it.  i.e. we should leave this method with
			// the same interuption flag state in which it entered.
			Thread.currentThread().interrupt();
        }
	}

	// /////////////////////////////////////////////////////////////////////////////
	// API Methods
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * Consume a purchase.
	 * <p/>
	 * verify if the user purchase exists or not
	 */
	@Override
	public void consumePurchase(String purchaseToken,
			OnConsumeFinishedCallback actionCallback) throws BillingException {
		log("consumePurchase(" + purchaseToken + ", " + actionCallback + ")");
		simulateNetworkDelay();
		SimulatedFlexionServerLogic.simulateConsumePurchase(purchaseToken,
				simulatedResponses.onConsumeFinishedResponses,
				simulatedDatabase.PURCHASES, actionCallback);
	}

	@Override
	public void dispose() {
		// nothing to release
	}

	public SimulatedDatabase getDatabase() {
		return simulatedDatabase;
	}

	/**
	 * Get detailed information for items.
	 * <p/>
	 * If an item is not found among the simulated items, it won't be added on the supplied item detail map
	 */
	@Override
	public void getItemDetails(final ItemType itemType, final List<String> itemIds, final OnQueryItemDetailsFinishedCallback actionCallback) throws BillingException {
		log("getItemDetails(" + itemType + ", " + itemIds + ", " + actionCallback + ")");
		simulateNetworkDelay();
		SimulatedFlexionServerLogic.simulateGetItemDetails(itemType, itemIds, simulatedResponses.onQueryItemDetailsFinishedResponses, simulatedResponses.onQueryBillingSupportedResponses, simulatedDatabase.ITEMS, actionCallback);
	}

	/**
	 * Get purchase information for items.
	 * <p/>
	 * If an item is not found among the simulated purchases, it won't be added on the supplied purchases map
	 */
	@Override
	public void getPurchases(final ItemType itemType, final List<String> itemIds, final OnQueryGetPurchasesFinishedCallback actionCallback) throws BillingException {
		log("getPurchases(" + itemType + ", " + itemIds + ", " + actionCallback + ")");
		simulateNetworkDelay();
		SimulatedFlexionServerLogic.simulateGetPurchases(itemType, itemIds, simulatedResponses.onQueryPurchasedFinishedResponses, simulatedResponses.onQueryBillingSupportedResponses, simulatedDatabase.PURCHASES, actionCallback);
	}

	public SimulatedResponses getResponses() {
		return simulatedResponses;
	}

	/**
	 * @return the signatureService
	 */
	public SignatureService getSignatureService() {
		return signatureService;
	}

	@Override
	public boolean hasPendingPurchase(Item item) {
		// Looks the purchase up by type and item id rather than by token, so only the purchase
		// stored for that item is considered.
		Purchase purchase = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());
		return purchase != null && purchase.getState() == PurchaseState.PENDING;
	}

	/**
	 * Determine if billing is supported for the supplied item type
	 */
	@Override
	public void isBillingSupported(final ItemType itemType, final OnQueryBillingSupportedCallback actionCallback) throws BillingException {
		log("isBillingSupported(" + itemType + ", " + actionCallback + ")");
		simulateNetworkDelay();
		SimulatedFlexionServerLogic.simulateIsBillingSupported(itemType, simulatedResponses.onQueryBillingSupportedResponses, actionCallback);
	}

	/**
	 * Starts the simulated purchase flow.
	 * <p/>
	 * The code will look for the item in the simulated item database based on
	 * itemId. If it is not found, an item unavailability error is returned.
	 * <p/>
	 * Otherwise the purchase options UI is shown, where the outcome of the
	 * purchase can be chosen.
	 */
	@Override
	public void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload,
								   OnPurchaseFinishedCallback actionCallback) throws BillingException
	{
		// The item is looked up before logging, and a missing item is reported through the
		// callback as ITEM_UNAVAILABLE rather than thrown; no network delay is simulated on this
		// path.
		Item item = SimulatedFlexionServerLogic.getItem(itemId, itemType, simulatedDatabase.ITEMS);
		if (item != null)
		{
			log("launchPurchaseFlow(" + Utils.className(activity) + ", " + itemId + ", " + itemType + ", " + developerPayload + ", " + actionCallback + ")");
			// The outcome (purchased, pending or error) is chosen later through the purchase
			// options UI, which calls back into this server.
			SimulatedFlexionServerLogic.launchPurchaseFlow(this, activity, item, developerPayload, actionCallback);
		}
		else
		{
			SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.ITEM_UNAVAILABLE, "Item NOT FOUND {ItemId: " + itemId + ", itemType: " + itemType + "}", actionCallback);
		}
	}

	@Override
	public void pendingPurchaseToCanceled(Item item) {
		// Purchases that are absent or in any state other than PENDING are left untouched, so
		// calling this twice is harmless.
		Purchase purchase = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());

		// do nothing if purchase doesn't exist or is not PENDING
		if (purchase == null || purchase.getState() != PurchaseState.PENDING) {
			return;
		}

		// remove completely
		simulatedDatabase.PURCHASES.remove(purchase.getToken());
	}

	@Override
	public void pendingPurchaseToPurchased(Item item) {
		// Only a PENDING purchase is completed; a missing, already purchased or consumed one is
		// left as it is.
		Purchase purchase = simulatedDatabase.PURCHASES.get(item.getType(), item.getId());

		// do nothing if purchase doesn't exist or is not PENDING
		if (purchase == null || purchase.getState() != PurchaseState.PENDING) {
			return;
		}

		// complete purchase (mock server side processing)
		SimulatedPurchase completedPurchase = new SimulatedPurchase(purchase.getItemType(),
				purchase.getOrderId(),
				purchase.getItemId(),
				purchase.getPurchaseTime(),
				PurchaseState.PURCHASED,
				purchase.getDeveloperPayload(),
				purchase.getToken(),
				signatureService);

		// remove pending purchase from local storage
		simulatedDatabase.PURCHASES.remove(purchase.getToken());

		// store completed purchase (mock server side storage)
		simulatedDatabase.PURCHASES.add(completedPurchase);
	}

	/**
	 * Force the server to return an error. This is used for testing
	 * how the callback should be invoked when an error occurs.
	 * <p/>
	 * The error is delivered through the callback's onError() method.
	 */
	@Override
	public void simulateBillingError(BillingError.ResponseType billingErrorType, String message, OnPurchaseFinishedCallback actionCallback) {
		// No network delay is simulated for the forced error, success and pending calls, unlike
		// the query and consume calls.
		log("simulateBillingError(" + billingErrorType + ", " + message + ", " + actionCallback + ")");
		SimulatedFlexionServerLogic.simulateBillingError(billingErrorType, message, actionCallback);
	}

	@Override
	public void simulatePendingPurchase(Item item, String developerPayload, OnPurchaseFinishedCallback actionCallback) {
		log("simulatePendingPurchase(" + item + ", " + developerPayload + ", " + actionCallback + ")");
		SimulatedFlexionServerLogic.simulatePendingPurchase(item, developerPayload, simulatedResponses.onQueryBillingSupportedResponses, simulatedDatabase.PURCHASES, actionCallback, signatureService);
	}

	/**
	 * Force the server to return a successful purchase. This is used for
	 * testing how the onPurchaseFinished callback should be invoked
	 * when no error has occured.
	 */
	@Override
	public void simulateSuccessfulPurchase(Item item, String developerPayload, OnPurchaseFinishedCallback actionCallback) {
		log("simulateSuccessfulPurchase(" + item + ", " + developerPayload + ", " + actionCallback + ")");
		SimulatedFlexionServerLogic.simulateSuccessfulPurchase(item, developerPayload, simulatedResponses.onQueryBillingSupportedResponses, simulatedDatabase.PURCHASES, actionCallback, signatureService);
	}


}
