/*
 * Common failure path: every result callback receives its errors through onError.
 */
package com.solsalor.sdk.billing;

public interface FlexionBillingCallback {

	void onError(BillingError error);
}
