/*
 * A single shared instance builds two ordered tables of outcome keys and descriptions once. The
 * full list is for a new purchase, and a shorter list is for a purchase that is already pending.
 * Callers get read-only views of both.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The outcomes that the purchase options screen offers, in the order shown, each with what it
 * does. Every key is one that PurchaseOptionsUIManager.simulatePurchaseClick knows: an outcome
 * name, or the name of the BillingError.ResponseType that the purchase then fails with.
 */
enum PurchaseOptions {
	INSTANCE;

	/**
	 * LinkedHashMap keeps insertion order, which is the order shown on screen.
	 */
	private final Map<String, String> options = new LinkedHashMap<String, String>();
	private final Map<String, String> pendingOptions = new LinkedHashMap<String, String>();

	PurchaseOptions() {
		options.put("OK", "purchase succeeds");
		options.put("PENDING", "purchase waits for payment");
		options.put("CANCEL", "user cancels");
		BillingError.ResponseType[] errors = {BillingError.ResponseType.ITEM_UNAVAILABLE,
				BillingError.ResponseType.ITEM_ALREADY_OWNED, BillingError.ResponseType.BILLING_UNAVAILABLE,
				BillingError.ResponseType.SIM_ERROR, BillingError.ResponseType.ABORT_DURING_PURCHASE_CALL,
				BillingError.ResponseType.REQUEST_FAILED, BillingError.ResponseType.DEVELOPER_ERROR,
				BillingError.ResponseType.ERROR};
		for (BillingError.ResponseType error : errors) {
			// Eight error keys, all with the same description; the key itself names the response
			// type.
			options.put(error.name(), "purchase fails");
		}
		pendingOptions.put("PENDING_TO_PURCHASED", "payment arrives");
		pendingOptions.put("PENDING_TO_CANCELED", "payment is refused");
		pendingOptions.put("CANCEL", "user cancels");
	}

	Map<String, ?> getOptions() {
		return Collections.unmodifiableMap(options);
	}

	/**
	 * The wildcard value type lets callers read the descriptions but not put new ones.
	 */
	Map<String, ?> getPendingOptions() {
		return Collections.unmodifiableMap(pendingOptions);
	}
}
