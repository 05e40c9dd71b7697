/*
 * Lifecycle states of a purchase: bought, cancelled, refunded, expired or awaiting payment.
 */
package com.solsalor.sdk.billing;

/**
 * The ordinal goes into the signed purchase JSON, so the order of the constants is part of the
 * receipt.
 */
public enum PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED,
	EXPIRED,
	PENDING
}
