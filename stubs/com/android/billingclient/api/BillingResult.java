/*
 * Stand-in for Google Play Billing (com.android.billingclient), which is not on Maven Central:
 * only the members that the gateway's GooglePayManager calls. The store behind it is StandInPlayStore.
 */
package com.android.billingclient.api;

/**
 * Holds only the response code; there is no debug message as in the library.
 */
public class BillingResult {
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
