package com.solsalor.sdk.test.billing;

import android.app.Activity;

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
import com.solsalor.sdk.billing.PurchaseState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class contains the logic for each of the methods in
 * {@link SimulatedFlexionServerLocal}.
 * <p/>
 * There are two components in building this simulation: 1.
 * SimulatedFlexionServerLocal class that implements an
 * {@link IFlexionBillingServer} 2. SimulatedFlexionServerLogic that contains
 * the logic in simulating actions in the server.
 * <p/>
 */
class SimulatedFlexionServerLogic {

	/**
	 * Simple factory method for creating a purchase instance.
	 *
	 * @see SimulatedPurchase#create(Item, String, PurchaseState, SignatureService)
	 */
	private static SimulatedPurchase createValidPurchase(Item item, String developerPayload, PurchaseState purchaseState, SignatureService signatureService) {
		return SimulatedPurchase.create(item, developerPayload, purchaseState, signatureService);
	}

	/**
	 * itemIds = set of item IDs; when null or empty, everything is kept <br/>
	 * mapWithAssociationToBeFiltered = map used to create the filtered map
	 */
	private static <T> Map<String, T> filter(Map<String, T> mapWithAssociationToBeFiltered, Set<String> itemIds) {
		// A new map is always returned, so callers may modify the result, as
		// removePendingPurchases does, without touching the source map.
		Map<String, T> filteredResult = new HashMap<String, T>();
		if (mapWithAssociationToBeFiltered == null) { return filteredResult; }

		// An empty or null id set means no filtering. For example ids {"a","x"} over {a, b} give
		// {a}, while an empty set gives {a, b}. Ids not found are dropped silently.
		if (itemIds != null && itemIds.size() > 0) {
			for (String selectedItemId : itemIds) {
				T itemFound = mapWithAssociationToBeFiltered.get(selectedItemId);
				if (itemFound != null) {
					filteredResult.put(selectedItemId, itemFound);
				}
			}
		}
		else {
			filteredResult.putAll(mapWithAssociationToBeFiltered);
		}
		return filteredResult;
	}

	/**
	 * Returns items after applying a filter
	 */
	private static Map<String, Item> getFilteredItems(IData.IItemsTestData items, OnQueryItemFilter filter) {
		Map<String, Item> allItems = items.getAll(filter.type);
		return filter(allItems, filter.itemIds);
	}

	/**
	 * Returns purchases after applying a filter
	 */
	private static Map<String, Purchase> getFilteredPurchases(IData.IPurchasesTestData purchases, OnQueryItemFilter filter) {
		Map<String, Purchase> allPurchases = purchases.getAll(filter.type);
		return filter(allPurchases, filter.itemIds);
	}

	
	/**
	 * Both getItem overloads do the same lookup and differ only in argument order.
	 */
	public static Item getItem(IData.IItemsTestData items, ItemType itemType, String itemId) {
		return items.get(itemType, itemId);
	}

	
	public static Item getItem(String itemId, ItemType itemType, IData.IItemsTestData items) {
		return items.get(itemType, itemId);
	}

	public static void launchPurchaseFlow(IFlexionBillingServer server, Activity activity, Item item, String developerPayload, OnPurchaseFinishedCallback actionCallback) {
		PurchaseOptionsUIManager customDialog = new PurchaseOptionsUIManager(activity, server, item, developerPayload, actionCallback);
		customDialog.triggerPurchase();
	}

	private static void log(String m) {
		FSdkTestLog.debug("SimulatedFlexionServerLogic: " + m);
	}

	/**
	 * Removes all purchases with {@code PENDING} state from the purchase map.
	 * The purchase map is usually obtained from the simulated DB (ex. like when doing a get purchases).
	 *
	 * @param purchaseMap must not be null
	 */
	private static void removePendingPurchases(Map<String, Purchase> purchaseMap) {
		// Removal goes through the iterator because removing from the map inside a for-each loop
		// would throw ConcurrentModificationException.
		Iterator<Map.Entry<String, Purchase>> i = purchaseMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, Purchase> purchase = i.next();
			if (purchase.getValue().getState() == PurchaseState.PENDING) {
				i.remove();
			}
		}
	}

	/**
	 * Force the server to return an error. This is used for testing
	 * how the callback should be invoked when an error occurs.
	 */
	public static void simulateBillingError(BillingError.ResponseType errorCode, String message, FlexionBillingCallback callback) {
		callback.onError(new TestBillingErrorImpl(errorCode, message));
	}

	/**
	 * {@link IFlexionBillingServer#consumePurchase(String, OnConsumeFinishedCallback) billingService.consumePurchase(String, OnConsumeFinishedCallback)}
	 * end-point
	 */
	public static void simulateConsumePurchase(String purchaseToken, IResponses.IOnConsumePurchaseResponses simulatedResponses, IData.IPurchasesTestData purchases, OnConsumeFinishedCallback actionCallback) {
		// check if there is any user-defined response for this action
		final OutputResponse onConsumePurchaseCompletedResponse = simulatedResponses.getResponse(purchaseToken);
		log("simulateConsumePurchase(): USER DEFINED RESPONSE IN XML: " + onConsumePurchaseCompletedResponse);

		// THROW SIMULATED BILLING EXCEPTION if user defines the exception
		if (throwBillingErrorIfApplicable(onConsumePurchaseCompletedResponse, actionCallback)) { return; }

		// check if purchase is found in DB
		Purchase purchase = purchases.get(purchaseToken);
		// Any purchase found by token is consumed, whatever its state; a missing token yields
		// ITEM_NOT_OWNED.
		if (purchase != null) // success. there was a purchase associated with
		{
			// set status to CONSUMED
			purchases.consume(purchase);
			actionCallback.onSuccess();
		}
		else { // fail. you need to purchase there before consuming
			simulateBillingError(BillingError.ResponseType.ITEM_NOT_OWNED, "Purchase " + purchaseToken + " cannot be consumed because the item is not owned", actionCallback);
		}
	}

	/**
	 * Returns the simulated items of the given type, filtered by the supplied item ids.
	 */
	public static void simulateGetItemDetails(ItemType itemType, List<String> itemIds, IResponses.IOnQueryItemFilterResponses simulatedResponses, IResponses.IIsBillingSupportedResponses simulatedIsBillingSupportedResponses, IData.IItemsTestData simulatedItems, OnQueryItemDetailsFinishedCallback actionCallback) {
		final OnQueryItemFilter onQueryItemFilter = new OnQueryItemFilter(itemType, itemIds);
		final OutputResponse onQueryItemFilterResponse = simulatedResponses.getResponse(onQueryItemFilter);
		log("simulateGetItemDetails(): USER DEFINED RESPONSE IN XML: " + onQueryItemFilterResponse);

		// ERROR SIMULATION: EXCEPTION (user-defined)
		if (throwBillingErrorIfApplicable(onQueryItemFilterResponse, actionCallback)) { return; }
		// Billing support for the item type is checked only after the user-defined response, so a
		// configured query error takes precedence over an unsupported type.
		if (throwItemNotSupportedErrorIfApplicable(itemType, simulatedIsBillingSupportedResponses, actionCallback)) { return; }

		log("All items: " + simulatedItems);
		log("Using filter with itemids: " + itemIds);
		Map<String, Item> filteredResult = getFilteredItems(simulatedItems, onQueryItemFilter);
		log("Filtered items: " + ((filteredResult != null) ? filteredResult.values() : null));
		actionCallback.onSuccess(itemType, filteredResult);
	}

	/**
	 * Returns the simulated non-pending purchases of the given type, filtered by the supplied item ids.
	 */
	public static void simulateGetPurchases(ItemType itemType, List<String> itemIds, IResponses.IOnQueryItemFilterResponses simulatedResponses, IResponses.IIsBillingSupportedResponses simulatedIsBillingSupportedResponses, IData.IPurchasesTestData simulatedPurchases, OnQueryGetPurchasesFinishedCallback actionCallback) {
		// user-defined response
		final OnQueryItemFilter onQueryPurchasedFilter = new OnQueryItemFilter(itemType, itemIds);
		final OutputResponse onQueryPurchaseFilterResponse = simulatedResponses.getResponse(onQueryPurchasedFilter);
		log("simulateGetPurchases(): USER DEFINED RESPONSE IN XML: " + onQueryPurchaseFilterResponse);

		// exception
		if (throwBillingErrorIfApplicable(onQueryPurchaseFilterResponse, actionCallback)) { return; }
		if (throwItemNotSupportedErrorIfApplicable(itemType, simulatedIsBillingSupportedResponses, actionCallback)) { return; }

		log("All purchases: " + simulatedPurchases);
		log("Using filter with itemids: " + itemIds);

		Map<String, Purchase> filteredResult = getFilteredPurchases(simulatedPurchases, onQueryPurchasedFilter);
		// Pending purchases are hidden from query results, so a pending item is reported as not
		// owned until it is completed.
		removePendingPurchases(filteredResult);

		// success
		log("Filtered purchases: " + ((filteredResult != null) ? filteredResult.values() : null));
		actionCallback.onSuccess(itemType, filteredResult);
	}

	public static void simulateIsBillingSupported(ItemType itemType, IResponses.IIsBillingSupportedResponses simulatedResponses, OnQueryBillingSupportedCallback actionCallback) {
		final OutputResponse userDefinedResponse = simulatedResponses.getResponse(itemType);
		log("simulateIsBillingSupported(): USER DEFINED RESPONSE IN XML: " + userDefinedResponse);

		// check if response exception is specified
		if (throwBillingErrorIfApplicable(userDefinedResponse, actionCallback)) { return; }

		// success
		actionCallback.onSuccess(itemType);
	}

	/**
	 * Simulates a pending purchase. The pending purchase will be added to the simulated purchases.
	 */
	public static void simulatePendingPurchase(Item item, String developerPayload, IResponses.IIsBillingSupportedResponses simulatedIsBillingSupportedResponses, IData.IPurchasesTestData simulatedPurchases, OnPurchaseFinishedCallback actionCallback, SignatureService signatureService) {
		simulatePurchaseCompletion(PurchaseState.PENDING, item, developerPayload, simulatedIsBillingSupportedResponses, simulatedPurchases, actionCallback, signatureService);
	}

	/**
	 * Simulates a purchase completion logic.
	 *
	 * @param purchaseState new state of the purchase in case of successful purchase processing. Can be PENDING or PURCHASED.
	 * @see #simulateSuccessfulPurchase
	 * @see #simulatePendingPurchase
	 */
	private static void simulatePurchaseCompletion(PurchaseState purchaseState, Item item, String developerPayload, IResponses.IIsBillingSupportedResponses simulatedIsBillingSupportedResponses, IData.IPurchasesTestData simulatedPurchases, OnPurchaseFinishedCallback actionCallback, SignatureService signatureService) {
		// ERROR SIMULATION: EXCEPTION (user-defined)
		if (throwItemNotSupportedErrorIfApplicable(item.getType(), simulatedIsBillingSupportedResponses, actionCallback)) { return; }

		// an item that is already owned or pending cannot be purchased again
		Purchase existingPurchase = simulatedPurchases.get(item.getType(), item.getId());
		// A new purchase is allowed when nothing is stored for the item or the stored one is
		// neither PURCHASED nor PENDING, for example after it was consumed, in which case add is
		// expected to replace it.
		if (existingPurchase == null || (PurchaseState.PURCHASED != existingPurchase.getState() && PurchaseState.PENDING != existingPurchase.getState())) {
			// SUCCESS. !!! SIMULATION GOES ON WITHOUT EXCEPTION !!!!
			SimulatedPurchase newPurchase = createValidPurchase(item, developerPayload, purchaseState, signatureService);
			simulatedPurchases.add(newPurchase);
			// return a copy of the internal purchase object to ensure immunity from outside changes
			SimulatedPurchase purchaseCopy = newPurchase.clone();
			if (purchaseState == PurchaseState.PENDING) {
				actionCallback.onPending(purchaseCopy);
			}
			else {
				actionCallback.onSuccess(purchaseCopy);
			}
		}
		else {
			// A pending purchase blocks a second purchase with ITEM_UNAVAILABLE, while an owned
			// one gives ITEM_ALREADY_OWNED.
			if (PurchaseState.PENDING == existingPurchase.getState()) {
				simulateBillingError(BillingError.ResponseType.ITEM_UNAVAILABLE, "Item " + item.getId() + " is not available due to pending purchase", actionCallback);
			}
			else {
				simulateBillingError(BillingError.ResponseType.ITEM_ALREADY_OWNED, "Item " + item.getId() + " is already owned", actionCallback);
			}
		}
	}

	/**
	 * Simulates a successful purchase. The purchase will be added to the simulated purchases.
	 */
	public static void simulateSuccessfulPurchase(Item item, String developerPayload, IResponses.IIsBillingSupportedResponses simulatedIsBillingSupportedResponses, IData.IPurchasesTestData purchases, OnPurchaseFinishedCallback actionCallback, SignatureService signatureService) {
		simulatePurchaseCompletion(PurchaseState.PURCHASED, item, developerPayload, simulatedIsBillingSupportedResponses, purchases, actionCallback, signatureService);
	}

	/**
	 * Extracts the billing error contained in an output response and calls {@link FlexionBillingCallback#onError} if the response contains one
	 */
	private static boolean throwBillingErrorIfApplicable(OutputResponse response, FlexionBillingCallback callback) {
		// A null response means nothing was configured for this request and the normal simulation
		// continues.
		if (response != null && !response.isOk()) {
			callback.onError(response.getBillingError());
			return true;
		}
		return false;
	}

	/**
	 * Check whether an item type is supported (see {@link #simulateIsBillingSupported}) before doing other actions
	 */
	private static boolean throwItemNotSupportedErrorIfApplicable(ItemType itemType, IResponses.IIsBillingSupportedResponses simulatedIsBillingSupportedResponses, FlexionBillingCallback callback) {
		// As in throwBillingErrorIfApplicable, no response for the item type means supported.
		OutputResponse isBillingSupportedResponse = simulatedIsBillingSupportedResponses.getResponse(itemType);
		if (isBillingSupportedResponse != null && !isBillingSupportedResponse.isOk()) {
			callback.onError(isBillingSupportedResponse.getBillingError());
			return true;
		}
		return false;
	}

}
