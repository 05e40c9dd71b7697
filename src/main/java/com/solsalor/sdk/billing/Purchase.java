/*
 * One purchase receipt: its identifiers, the token used to consume it, its state and time, and the
 * signed JSON with its signature.
 */
package com.solsalor.sdk.billing;

import java.util.Date;

public interface Purchase {

	String getDeveloperPayload();

	String getItemId();

	ItemType getItemType();

	String getOrderId();

	Date getPurchaseTime();

	String getSignature();

	PurchaseState getState();

	String getToken();

	/** The purchase data that {@link #getSignature()} signs. */
	String toJson();
}
