/*
 * Holds a billing error's response type and description unchanged; toString joins them, e.g.
 * REQUEST_FAILED with "timeout" prints "REQUEST_FAILED: timeout".
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;

class TestBillingErrorImpl implements BillingError {

	private final ResponseType responseType;
	private final String description;

	TestBillingErrorImpl(ResponseType responseType, String description) {
		this.responseType = responseType;
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public ResponseType getResponseType() {
		return responseType;
	}

	@Override
	public String toString() {
		return responseType + ": " + description;
	}
}
