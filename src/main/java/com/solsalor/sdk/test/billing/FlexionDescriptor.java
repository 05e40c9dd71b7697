/*
 * Root of the parsed descriptor. Its billing data is null until set.
 */
package com.solsalor.sdk.test.billing;

/**
 * The parsed flexion.xml.
 */
class FlexionDescriptor {

	private BillingData billingData;

	BillingData getBillingData() {
		return billingData;
	}

	void setBillingData(BillingData billingData) {
		this.billingData = billingData;
	}
}
