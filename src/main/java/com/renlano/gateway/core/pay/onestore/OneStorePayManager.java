/*
 * Bridges the gateway's PayManager calls to the ONE store billing client. A payment is handed to a
 * separate screen, while restore and product lookups each open a fresh PurchaseClient through
 * connect, run one query on it and terminate it once the result is known. Restoring lists the
 * unconsumed in-app purchases, optionally filtered by product, then walks them one at a time
 * through submitAll, which sends each to the gateway via consumePurchase and then consumes it, so
 * only one request is in flight at a time. Every store listener extends Errors, which folds the
 * store's error callbacks into a single fail(code). The manager holds no mutable fields; the state
 * it shares with other code is the pay callback and public key in GatewayConfig.
 */
package com.renlano.gateway.core.pay.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.renlano.gateway.core.GWSdkPlatform;
import com.renlano.gateway.core.GatewayConfig;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkConsumeCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkPayCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkSkuDetailsCallback;
import com.renlano.gateway.core.PayType;
import com.renlano.gateway.core.bean.Product;
import com.renlano.gateway.core.bean.PurchaseInfo;
import com.renlano.gateway.core.order.OrderCallback;
import com.renlano.gateway.core.order.OrderService;
import com.renlano.gateway.core.pay.PayError;
import com.renlano.gateway.core.pay.PayManager;
import com.renlano.gateway.core.util.AppLogger;
import com.tortatix.gateway.gwsdk_library.iap.onestore.OneStoreApi;
import com.tortatix.gateway.gwsdk_library.pay.OneStorePurchaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * ONE store (IAP API v5). The purchase runs in OneStorePurchaseActivity, which reports through the
 * pay callback kept in GatewayConfig; consume and product queries run on a client of their own.
 * A purchase is submitted to the gateway server, which checks it against its order, before the
 * store consumes it.
 */
public class OneStorePayManager implements PayManager {
    /**
     * Passed to both the purchase query and the product query, so only in-app products are listed
     * or priced.
     */
    public static final String IAP_PRODUCT_TYPE = "inapp";
    /**
     * IAP API version sent with every query and consume call on the client.
     */
    private static final int API_VERSION = 5;
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final OneStorePayManager INSTANCE = new OneStorePayManager();


    /**
     * Outcome for one purchase. onFailure gets a store code, a negative Errors code, or -3 when
     * gateway verification fails. onSuccess gets the gateway order id (the developer payload when
     * nothing was submitted) and the consumed data.
     */
    public interface ConsumeCallback {
        void onFailure(int errorId);

        void onSuccess(String orderId, PurchaseData data);
    }

    private OneStorePayManager() {
    }

    public static OneStorePayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing to free here: every client is terminated by the task that opened it.
     */
    @Override
    public void release() {
    }

    @Override
    public void init(Context context) {
        // Only warns; connect still builds its PurchaseClient with whatever key the config holds.
        if (TextUtils.isEmpty(GatewayConfig.getInstance().getOneStorePublicKey())) {
            AppLogger.warn("--OneStorePayManager--meta-data gateway_one_store_publicKey is empty");
        }
    }

    /**
     * Called as GatewayPayChannel passes it: product, user, gateway order.
     */
    @Override
    public void doSdkPay(Activity activity, String productId, String userId, String gatewayOrderId, ISdkPayCallback callback) {
        // The purchase screen is started with an Intent and cannot receive this object, so the
        // callback is stored before startActivity and the screen reports through it.
        GatewayConfig.getInstance().setPayCallback(callback);
        // The screen reads these extras by the keys order_id, product_id and user_id, so a key
        // renamed here must also be renamed there.
        activity.startActivity(new Intent(activity, OneStorePurchaseActivity.class)
                .putExtra("order_id", gatewayOrderId)
                .putExtra("product_id", productId)
                .putExtra("user_id", userId));
        // Zero animations, so the purchase screen opens over the game with no visible transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Called as the callers pass it: product (empty for every product) and user.
     */
    @Override
    public void checkConsumeAndSubmit(final Context context, final String productId, final String userId, boolean isSolve,
                                      final ISdkConsumeCallback callback) {
        // Every path below reports exactly once through finish, which also terminates the client.
        // If connect fails, it has already terminated the client.
        connect(context, new ClientTask() {
            @Override
            public void run(final PurchaseClient client) {
                OneStoreApi.queryPurchasesAsync(client, API_VERSION, IAP_PRODUCT_TYPE, new PurchasesQuery() {
                    @Override
                    public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                        List<PurchaseData> pending = new ArrayList<>();
                        // A null list is treated as empty, which ends in CONSUME_NO_PURCHASE.
                        for (PurchaseData data : purchaseDataList == null ? new ArrayList<PurchaseData>() : purchaseDataList) {
                            // An empty productId keeps every purchase; otherwise only exact
                            // matches are kept. With purchases A and B, "" keeps both and "A"
                            // keeps only A.
                            if (TextUtils.isEmpty(productId) || productId.equals(data.getProductId())) {
                                pending.add(data);
                            }
                        }
                        AppLogger.info("--OneStorePayManager--unconsumed purchases: " + pending);
                        // Nothing to restore is reported as its own result, not as success.
                        if (pending.isEmpty()) {
                            finish(client, callback, GWSdkPlatform.CONSUME_NO_PURCHASE);
                        } else {
                            // Starts the chain at the first purchase, with no failure seen yet.
                            submitAll(context, client, pending, userId, 0, true, callback);
                        }
                    }

                    @Override
                    void fail(int code) {
                        AppLogger.error("--OneStorePayManager--queryPurchases failed: " + code);
                        // The store code is only logged; the caller gets the generic CONSUME_FAIL.
                        finish(client, callback, GWSdkPlatform.CONSUME_FAIL);
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                // Null, because connect terminated the client before calling onFailure.
                finish(null, callback, GWSdkPlatform.CONSUME_FAIL);
            }
        });
    }

    /**
     * Recurses from inside each async callback, so purchases are handled strictly in order. A
     * failure does not stop the rest, but allDone stays false from then on. With three purchases
     * where the second fails, the calls run index 0 true, 1 true, 2 false, 3 false, and the result
     * is CONSUME_FAIL after all three were tried.
     */
    private void submitAll(final Context context, final PurchaseClient client, final List<PurchaseData> pending, final String userId,
                           final int index, final boolean allDone, final ISdkConsumeCallback callback) {
        // Past the last purchase: report once and terminate the shared client.
        if (index == pending.size()) {
            finish(client, callback, allDone ? GWSdkPlatform.CONSUME_SUCCESS : GWSdkPlatform.CONSUME_FAIL);
            return;
        }
        // submit is true, so each purchase is verified by the gateway before the store consumes
        // it.
        consumePurchase(context, client, pending.get(index), userId, true, new ConsumeCallback() {
            @Override
            public void onFailure(int errorId) {
                AppLogger.error("--OneStorePayManager--consume failed: " + errorId);
                submitAll(context, client, pending, userId, index + 1, false, callback);
            }

            @Override
            public void onSuccess(String orderId, PurchaseData data) {
                submitAll(context, client, pending, userId, index + 1, allDone, callback);
            }
        });
    }

    /**
     * Terminates before reporting, so the callback never sees a live client. Either argument may
     * be null.
     */
    private void finish(PurchaseClient client, ISdkConsumeCallback callback, int result) {
        if (client != null) {
            client.terminate();
        }
        if (callback != null) {
            callback.onConsumeFinish(result);
        }
    }

    /**
     * The inApp flag is left aside: callers pass other meanings in it, and the game's products are in-app.
     */
    @Override
    public void getPurchaseProducts(final Context context, final List<String> productIds, boolean isInApp,
                                    final ISdkSkuDetailsCallback callback) {
        connect(context, new ClientTask() {
            @Override
            public void run(final PurchaseClient client) {
                // Copied into an ArrayList, the type saveProductDetails takes, so later changes to
                // the caller's list don't affect the query or the missing-product check.
                final ArrayList<String> ids = new ArrayList<>(productIds);
                OneStoreApi.queryProductsAsync(client, API_VERSION, ids, IAP_PRODUCT_TYPE, new ProductsQuery() {
                    @Override
                    public void onSuccess(List<ProductDetail> details) {
                        // The client is terminated first, since nothing further is asked of it.
                        client.terminate();
                        saveProductDetails(context, ids, details);
                        List<Product> products = new ArrayList<>();
                        for (ProductDetail detail : details == null ? new ArrayList<ProductDetail>() : details) {
                            Product product = new Product();
                            product.setProductId(detail.getProductId());
                            product.setTitle(detail.getTitle());
                            // The store detail gives no separate description here, so the title is
                            // reused.
                            product.setDesc(detail.getTitle());
                            // Fixed currency for every product, whatever the store returns.
                            product.setCurrency("KRW");
                            // The store's price string scaled by 10^6: "1100" becomes
                            // "1100000000". A string that is not a plain decimal makes new
                            // BigDecimal throw NumberFormatException.
                            product.setPrice(new BigDecimal(detail.getPrice()).movePointRight(6).toPlainString());
                            // Display price built from the raw string, for example "₩1100".
                            product.setSymbolPrice("₩" + detail.getPrice());
                            products.add(product);
                        }
                        callback.onQuerySuccess(products);
                    }

                    @Override
                    void fail(int code) {
                        client.terminate();
                        // Store codes and the negative Errors codes are mapped to the gateway's
                        // own codes before the caller sees them.
                        callback.onQueryFailure(PayError.fromOneStoreCode(code).code);
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                // The connect codes -24 and -23 go through the same mapping.
                callback.onQueryFailure(PayError.fromOneStoreCode(code).code);
            }
        });
    }

    /**
     * Submits the purchase to the gateway server (when submit is set), which answers its order id,
     * then has the store consume it.
     */
    public void consumePurchase(Context context, final PurchaseClient client, final PurchaseData data, String userId, boolean submit,
                                final ConsumeCallback callback) {
        // Without submission, the purchase's developer payload is reported as its order id.
        if (!submit) {
            consume(client, data, data.getDeveloperPayload(), callback);
            return;
        }
        // The server receives the purchase data as the receipt and the store's signature, to check
        // it against its order.
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setReceipt(data.getPurchaseData());
        purchaseInfo.setReceiptSignature(data.getSignature());
        // Consumption waits for the server's answer. A purchase it rejects stays unconsumed, so
        // the next checkConsumeAndSubmit lists it again.
        OrderService.verifyPurchase(context, PayType.ONE_STORE, userId, purchaseInfo, new OrderCallback<String>() {
            @Override
            public void onSuccess(String orderId) {
                consume(client, data, orderId, callback);
            }

            @Override
            public void onFailure(String errMsg) {
                AppLogger.error("--OneStorePayManager--gateway verify failed: " + errMsg);
                // Every gateway failure maps to the fixed code -3; the message is only logged.
                callback.onFailure(-3);
            }
        });
    }

    /**
     * The orderId is not used by the store call; it is handed back unchanged on success.
     */
    private void consume(PurchaseClient client, PurchaseData data, final String orderId, final ConsumeCallback callback) {
        client.consumeAsync(API_VERSION, data, new Consume() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                callback.onSuccess(orderId, purchaseData);
            }

            @Override
            void fail(int code) {
                callback.onFailure(code);
            }
        });
    }

    /**
     * Logs the products that the store does not sell.
     */
    public void saveProductDetails(Context context, ArrayList<String> productIds, List<ProductDetail> details) {
        // Starts from every requested id and removes each one returned. Requested [a, b, c] with a
        // and c returned leaves [b]. remove drops one occurrence, so an id requested twice but
        // returned once stays listed.
        List<String> missing = new ArrayList<>(productIds);
        if (details != null) {
            for (ProductDetail detail : details) {
                missing.remove(detail.getProductId());
            }
        }
        if (!missing.isEmpty()) {
            AppLogger.warn("--OneStorePayManager--products not in the store: " + missing);
        }
    }

    /**
     * run gets a connected client that it must terminate. onFailure gets a code after the client
     * was already terminated.
     */
    private interface ClientTask {
        void run(PurchaseClient client);

        void onFailure(int code);
    }

    private void connect(Context context, final ClientTask task) {
        // A new client for every task, built with the public key from GatewayConfig.
        final PurchaseClient client = new PurchaseClient(context, GatewayConfig.getInstance().getOneStorePublicKey());
        client.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                // From here the task owns the client and its termination.
                task.run(client);
            }

            @Override
            public void onDisconnected() {
                client.terminate();
                // -24 means lost service and -23 means an update is required. Both are passed on
                // as failure codes to the task.
                task.onFailure(-24);
            }

            @Override
            public void onErrorNeedUpdateException() {
                client.terminate();
                task.onFailure(-23);
            }
        });
    }

    /**
     * Store errors as PayError codes: the store's code, or -21/-22/-23 for its exceptions.
     */
    private abstract static class Errors implements PurchaseClient.ErrorListener {
        abstract void fail(int code);

        @Override
        public void onError(IapResult result) {
            // The store's own code is passed on unchanged, so callers map it themselves, as
            // getPurchaseProducts does with PayError.
            fail(result.getCode());
        }

        @Override
        public void onErrorRemoteException() {
            fail(-21);
        }

        @Override
        public void onErrorSecurityException() {
            fail(-22);
        }

        @Override
        public void onErrorNeedUpdateException() {
            fail(-23);
        }
    }

    /**
     * One object supplies both the store listener's success method and the shared error methods,
     * so each query takes a single anonymous class.
     */
    private abstract static class PurchasesQuery extends Errors implements PurchaseClient.QueryPurchaseListener {
    }

    private abstract static class ProductsQuery extends Errors implements PurchaseClient.QueryProductsListener {
    }

    private abstract static class Consume extends Errors implements PurchaseClient.ConsumeListener {
    }
}
