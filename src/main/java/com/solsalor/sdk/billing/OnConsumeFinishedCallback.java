/*
 * onSuccess takes no argument; a consumed purchase has nothing to return.
 */
package com.solsalor.sdk.billing;

public interface OnConsumeFinishedCallback extends FlexionBillingCallback {

	void onSuccess();
}
