/*
 * Echoes the queried item type alongside the items found for it.
 */
package com.solsalor.sdk.billing;

import java.util.Map;

public interface OnQueryItemDetailsFinishedCallback extends FlexionBillingCallback {

	/** @param items the items found, keyed by item id */
	void onSuccess(ItemType itemType, Map<String, Item> items);
}
