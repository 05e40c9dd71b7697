/*
 * Returns results directly: item details and purchases come back as maps keyed by item id, and
 * billing support as a boolean. Every method declares BillingException. Only launchPurchaseFlow
 * still reports through a callback.
 */
package com.solsalor.sdk.billing;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * Billing service whose calls block until the result is known; a failure is thrown as a
 * {@link BillingFailureException}.
 */
public interface FlexionBillingServiceSync {

	void consumePurchase(String purchaseToken) throws BillingException;

	void dispose() throws BillingException;

	Map<String, Item> getItemDetails(ItemType itemType, List<String> itemIds) throws BillingException;

	Map<String, Purchase> getPurchases(ItemType itemType, List<String> itemIds) throws BillingException;

	boolean isBillingSupported(ItemType itemType) throws BillingException;

	/** Does not block: the result comes back through the callback. */
	void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload,
			OnPurchaseFinishedCallback callback) throws BillingException;
}
