package com.tortatix.gateway.gwsdk_library.iap.onestore;

import com.onestore.iap.api.PurchaseClient;

import java.util.ArrayList;

/**
 * The ONE store requests of a purchase, on a client that may be gone: a null client answers as a
 * service that cannot be reached.
 */
public class OneStoreApi {

    public static void isBillingSupportedAsync(PurchaseClient client, int apiVersion, PurchaseClient.BillingSupportedListener listener) {
        if (client == null) {
            listener.onErrorRemoteException();
            return;
        }
        client.isBillingSupportedAsync(apiVersion, listener);
    }

    public static void queryProductsAsync(PurchaseClient client, int apiVersion, ArrayList<String> productIds, String productType,
                                          PurchaseClient.QueryProductsListener listener) {
        if (client == null) {
            listener.onErrorRemoteException();
            return;
        }
        client.queryProductsAsync(apiVersion, productIds, productType, listener);
    }

    public static void queryPurchasesAsync(PurchaseClient client, int apiVersion, String productType,
                                           PurchaseClient.QueryPurchaseListener listener) {
        if (client == null) {
            listener.onErrorRemoteException();
            return;
        }
        client.queryPurchasesAsync(apiVersion, productType, listener);
    }
}
