/*
 * Unchecked, so callers need not catch it. It carries only a message.
 */
package com.solsalor.sdk.billing;

/**
 * Thrown by the billing services when a request can't be started.
 */
public class BillingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BillingException(String message) {
		super(message);
	}
}
