/*
 * Makes random UUIDs: order ids are uppercase with a "TEST." prefix, tokens are plain lowercase.
 */
package com.solsalor.sdk.test.billing;

import java.util.UUID;

final class IDGenerator {

	private IDGenerator() {
	}

	static String newOrderID() {
		return "TEST." + UUID.randomUUID().toString().toUpperCase();
	}

	static String newTokenID() {
		return UUID.randomUUID().toString();
	}
}
