/*
 * Echoes the queried item type together with the owned purchases; failures go to onError.
 */
package com.solsalor.sdk.billing;

import java.util.Map;

public interface OnQueryGetPurchasesFinishedCallback extends FlexionBillingCallback {

	/** @param purchases the owned purchases, keyed by item id */
	void onSuccess(ItemType itemType, Map<String, Purchase> purchases);
}
