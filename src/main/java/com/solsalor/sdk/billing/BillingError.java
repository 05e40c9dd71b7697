/*
 * Pairs a readable description with a ResponseType. Callers switch on the type to tell
 * cancellation, ownership and availability failures apart.
 */
package com.solsalor.sdk.billing;

/**
 * A failed billing request, as the callbacks' onError receive it.
 */
public interface BillingError {

	String getDescription();

	ResponseType getResponseType();

	enum ResponseType {
		ABORT_DURING_PURCHASE_CALL,
		BILLING_UNAVAILABLE,
		SIM_ERROR,
		ITEM_UNAVAILABLE,
		ITEM_ALREADY_OWNED,
		ITEM_NOT_OWNED,
		DEVELOPER_ERROR,
		REQUEST_FAILED,
		USER_CANCELED,
		ERROR
	}
}
