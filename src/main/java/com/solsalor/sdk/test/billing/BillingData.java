/*
 * Wraps one BillingTestData, which stays null until the setter is called.
 */
package com.solsalor.sdk.test.billing;

/**
 * The &lt;billing&gt; section of the descriptor.
 */
class BillingData {

	private BillingTestData billingTestData;

	BillingTestData getBillingTestData() {
		return billingTestData;
	}

	void setBillingTestData(BillingTestData billingTestData) {
		this.billingTestData = billingTestData;
	}
}
