/*
 * Simulated store behind the test billing service. It answers the same requests as the public
 * billing API through the same callbacks. It also adds the hooks that the purchase options screen
 * calls once an outcome is chosen: a successful, pending or failed purchase, and the later
 * resolution of a pending one.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;

import java.util.List;

/**
 * The simulated store that the billing service forwards to, and that the purchase options screen
 * calls back with the chosen outcome.
 */
interface IFlexionBillingServer {

	void consumePurchase(String purchaseToken, OnConsumeFinishedCallback callback) throws BillingException;

	void dispose();

	void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback)
			throws BillingException;

	void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback)
			throws BillingException;

	/**
	 * Reports whether the item has a purchase still awaiting payment.
	 */
	boolean hasPendingPurchase(Item item);

	void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callback) throws BillingException;

	void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload,
			OnPurchaseFinishedCallback callback) throws BillingException;

	/**
	 * Resolves the item's pending purchase as canceled; the next method resolves it as purchased.
	 */
	void pendingPurchaseToCanceled(Item item);

	void pendingPurchaseToPurchased(Item item);

	/**
	 * Fails the purchase with the given response type and message through the callback.
	 */
	void simulateBillingError(BillingError.ResponseType responseType, String message,
			OnPurchaseFinishedCallback callback);

	void simulatePendingPurchase(Item item, String developerPayload, OnPurchaseFinishedCallback callback);

	void simulateSuccessfulPurchase(Item item, String developerPayload, OnPurchaseFinishedCallback callback);
}
