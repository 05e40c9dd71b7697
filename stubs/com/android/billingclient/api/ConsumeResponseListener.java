/*
 * Stand-in for Google Play Billing (com.android.billingclient), which is not on Maven Central:
 * only the members that the gateway's GooglePayManager calls. The store behind it is StandInPlayStore.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
