/*
 * Lets the dialog's owner decide what a back press means.
 */
package com.solsalor.sdk.test.billing;

interface IBackPressedHandler {

	void onBackPressed();
}
