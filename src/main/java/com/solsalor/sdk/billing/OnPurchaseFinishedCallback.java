/*
 * Purchase outcomes: completed, awaiting payment, cancelled by the user, or failed through
 * onError.
 */
package com.solsalor.sdk.billing;

public interface OnPurchaseFinishedCallback extends FlexionBillingCallback {

	void onSuccess(Purchase purchase);

	void onPending(Purchase purchase);

	void onUserCanceled();
}
