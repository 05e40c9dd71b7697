/*
 * Kind of product: a one-time in-app item or a subscription.
 */
package com.solsalor.sdk.billing;

public enum ItemType {
	IN_APP,
	SUBSCRIPTION
}
