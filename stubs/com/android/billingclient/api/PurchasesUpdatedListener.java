/*
 * Stand-in for Google Play Billing (com.android.billingclient), which is not on Maven Central:
 * only the members that the gateway's GooglePayManager calls. The store behind it is StandInPlayStore.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
