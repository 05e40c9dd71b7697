/*
 * Offers the same operations as the sync service, but each one answers through its own callback:
 * onSuccess with the result, onError with a BillingError. The query and purchase methods throw
 * BillingException when a request cannot start. consumePurchase and dispose declare no exception.
 */
package com.solsalor.sdk.billing;

import android.app.Activity;

import java.util.List;

/**
 * Billing service whose results come back through callbacks.
 */
public interface FlexionBillingServiceAsync {

	void consumePurchase(String purchaseToken, OnConsumeFinishedCallback callback);

	void dispose();

	void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback)
			throws BillingException;

	void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback)
			throws BillingException;

	void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callback) throws BillingException;

	void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload,
			OnPurchaseFinishedCallback callback) throws BillingException;
}
