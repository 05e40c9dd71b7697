/*
 * Static pass-throughs to a ONE store PurchaseClient. Each call forwards the api version and its
 * arguments unchanged, and the result arrives later on the given listener, never as a return
 * value. productType chooses which kind of product a query covers.
 */
package com.tortatix.gateway.gwsdk_library.iap.onestore;

import com.onestore.iap.api.PurchaseClient;

import java.util.ArrayList;

/**
 * The ONE store requests of the purchase screen.
 */
public class OneStoreApi {

    public static void isBillingSupportedAsync(PurchaseClient client, int apiVersion, PurchaseClient.BillingSupportedListener listener) {
        client.isBillingSupportedAsync(apiVersion, listener);
    }

    public static void queryProductsAsync(PurchaseClient client, int apiVersion, ArrayList<String> productIds, String productType,
                                          PurchaseClient.QueryProductsListener listener) {
        client.queryProductsAsync(apiVersion, productIds, productType, listener);
    }

    public static void queryPurchasesAsync(PurchaseClient client, int apiVersion, String productType,
                                           PurchaseClient.QueryPurchaseListener listener) {
        client.queryPurchasesAsync(apiVersion, productType, listener);
    }
}
