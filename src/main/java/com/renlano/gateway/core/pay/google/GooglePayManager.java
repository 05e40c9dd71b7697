/*
 * Singleton that drives Google Play Billing for the gateway. ensureReady creates one BillingClient
 * on the application context the first time it is needed and connects it before each operation. A
 * pay stores its callback, product and user in fields and launches the billing flow; the result
 * comes later in onPurchasesUpdated, which passes the matching purchase to submit. submit has the
 * gateway server verify the receipt and only then consumes the purchase. checkConsumeAndSubmit
 * runs submit over leftover purchases one at a time. release drops the client, so callbacks that
 * arrive later find it null and stop.
 */
package com.renlano.gateway.core.pay.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renlano.gateway.core.GWSdkPlatform;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play Billing. A purchase is submitted to the gateway server, which checks it against its
 * order, before it is consumed; one purchase runs at a time.
 */
public class GooglePayManager implements PayManager, PurchasesUpdatedListener {
    private static final GooglePayManager INSTANCE = new GooglePayManager();

    /**
     * Null until ensureReady first runs, and null again after release.
     */
    private BillingClient billingClient;
    /**
     * The application context is kept so submit can pass it to OrderService without taking it as
     * an argument.
     */
    private Context context;
    /**
     * Set by doSdkPay and cleared when that pay finishes; a new doSdkPay replaces any callback
     * still waiting.
     */
    private ISdkPayCallback payCallback;
    /**
     * onPurchasesUpdated uses this to pick the purchase that belongs to the current pay.
     */
    private String payProductId;
    private String payUserId;

    private GooglePayManager() {
    }

    public static GooglePayManager getInstance() {
        return INSTANCE;
    }

    private interface Connection {
        void onReady();

        void onFailure(int responseCode);
    }

    @Override
    public void init(Context context) {
        // Only connects the client; there is no follow-up action.
        ensureReady(context, null);
    }

    private void ensureReady(Context context, final Connection connection) {
        // The listener set here sends every purchase update from Play to onPurchasesUpdated.
        if (billingClient == null) {
            this.context = context.getApplicationContext();
            billingClient = BillingClient.newBuilder(this.context).setListener(this).enablePendingPurchases().build();
        }
        // When the client is already connected, the follow-up runs at once on the calling thread.
        if (billingClient.isReady()) {
            if (connection != null) {
                connection.onReady();
            }
            return;
        }
        // The client is captured so a late setup result can be matched against the current client.
        final BillingClient client = billingClient;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                AppLogger.info("--GooglePayManager--setup finished: " + result.getResponseCode());
                // The result is ignored if there is no follow-up or if the client was released or
                // replaced in the meantime.
                if (connection == null || client != billingClient) {
                    return;
                }
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connection.onReady();
                } else {
                    connection.onFailure(result.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; isReady is then false, so the next ensureReady
                // connects again.
                AppLogger.warn("--GooglePayManager--service disconnected");
            }
        });
    }

    @Override
    public void release() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        // A pay still in progress is dropped without being told anything.
        payCallback = null;
    }

    /**
     * Called as GatewayPayChannel passes it: product, user, gateway order.
     */
    @Override
    public void doSdkPay(final Activity activity, final String productId, final String userId, final String gatewayOrderId,
                         ISdkPayCallback callback) {
        // These are stored before connecting so onPurchasesUpdated and payFailed can find them
        // later.
        payCallback = callback;
        payProductId = productId;
        payUserId = userId;
        ensureReady(activity, new Connection() {
            @Override
            public void onReady() {
                querySkuDetails(Collections.singletonList(productId), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        // If the manager was released during the query, the pay ends without a
                        // report.
                        if (billingClient == null) {
                            return;
                        }
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            payFailed(PayError.fromPlayStoreCode(result.getResponseCode()));
                        } else if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            // An empty list fails with the fixed code -5, mapped through PayError.
                            payFailed(PayError.fromPlayStoreCode(-5));
                        } else {
                            BillingResult launch = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .setObfuscatedAccountId(userId)
                                    .setObfuscatedProfileId(gatewayOrderId)
                                    .build());
                            // A launch that is not OK fails at once; an OK launch reports later
                            // through onPurchasesUpdated.
                            if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                payFailed(PayError.fromPlayStoreCode(launch.getResponseCode()));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int responseCode) {
                payFailed(PayError.fromPlayStoreCode(responseCode));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        AppLogger.info("--GooglePayManager--purchases updated: " + result.getResponseCode());
        // Without a waiting pay, the update is ignored and its purchase is not consumed here;
        // checkConsumeAndSubmit can submit it later.
        if (payCallback == null) {
            return;
        }
        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The callback is taken and the field cleared before the call, so the pay is reported
            // only once.
            ISdkPayCallback callback = payCallback;
            payCallback = null;
            callback.onPayCancel();
            return;
        }
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            payFailed(PayError.fromPlayStoreCode(result.getResponseCode()));
            return;
        }
        Purchase purchase = null;
        // A null list counts as empty; when several purchases match, the last one wins.
        for (Purchase p : purchases == null ? new ArrayList<Purchase>() : purchases) {
            if (p.getSkus().contains(payProductId)) {
                purchase = p;
            }
        }
        if (purchase == null) {
            // If no purchase contains the product, the pay fails with the fixed code -6, mapped
            // through PayError.
            payFailed(PayError.fromPlayStoreCode(-6));
            return;
        }
        submit(purchase, payUserId, new Submitted() {
            @Override
            public void onDone(String orderId, PurchaseInfo purchaseInfo) {
                ISdkPayCallback callback = payCallback;
                payCallback = null;
                // Checked for null because release or a newer pay may have cleared it while the
                // gateway request ran.
                if (callback != null) {
                    callback.onPaySuccess(orderId, purchaseInfo);
                }
            }

            @Override
            public void onFailure(PayError error) {
                payFailed(error);
            }
        });
    }

    private void payFailed(PayError error) {
        AppLogger.error("--GooglePayManager--pay failed: " + error.code + " " + error.message);
        // Take-and-clear: only the first failure of a pay reaches the caller, and later calls find
        // the field null.
        ISdkPayCallback callback = payCallback;
        payCallback = null;
        if (callback != null) {
            callback.onPayFailure(error.code);
        }
    }

    /**
     * Called as the callers pass it: product (empty for every product) and user.
     */
    @Override
    public void checkConsumeAndSubmit(Context context, final String productId, final String userId, boolean isSolve,
                                      final ISdkConsumeCallback callback) {
        ensureReady(context, new Connection() {
            @Override
            public void onReady() {
                // Only in-app purchases that the device still owns are listed, so only unconsumed
                // ones can come back.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            finishConsume(callback, GWSdkPlatform.CONSUME_FAIL);
                            return;
                        }
                        List<Purchase> pending = new ArrayList<>();
                        for (Purchase purchase : purchases) {
                            // Only PURCHASED purchases are kept; an empty productId keeps every
                            // product.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && (TextUtils.isEmpty(productId) || purchase.getSkus().contains(productId))) {
                                pending.add(purchase);
                            }
                        }
                        AppLogger.info("--GooglePayManager--unconsumed purchases: " + pending.size());
                        if (pending.isEmpty()) {
                            finishConsume(callback, GWSdkPlatform.CONSUME_NO_PURCHASE);
                        } else {
                            // The chain starts at index 0 with allDone true, and allDone turns
                            // false on the first failed submit.
                            submitAll(pending, userId, 0, true, callback);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int responseCode) {
                finishConsume(callback, GWSdkPlatform.CONSUME_FAIL);
            }
        });
    }

    private void submitAll(final List<Purchase> pending, final String userId, final int index, final boolean allDone,
                           final ISdkConsumeCallback callback) {
        // Each step starts only after the previous one answers. Example: with three purchases
        // where the second fails, index 2 still runs, and at index 3 the result is CONSUME_FAIL.
        if (index == pending.size()) {
            finishConsume(callback, allDone ? GWSdkPlatform.CONSUME_SUCCESS : GWSdkPlatform.CONSUME_FAIL);
            return;
        }
        submit(pending.get(index), userId, new Submitted() {
            @Override
            public void onDone(String orderId, PurchaseInfo purchaseInfo) {
                submitAll(pending, userId, index + 1, allDone, callback);
            }

            @Override
            public void onFailure(PayError error) {
                AppLogger.error("--GooglePayManager--submit failed: " + error.code + " " + error.message);
                submitAll(pending, userId, index + 1, false, callback);
            }
        });
    }

    private void finishConsume(ISdkConsumeCallback callback, int result) {
        // The callback may be null; the outcome is then dropped.
        if (callback != null) {
            callback.onConsumeFinish(result);
        }
    }

    private interface Submitted {
        void onDone(String orderId, PurchaseInfo purchaseInfo);

        void onFailure(PayError error);
    }

    /**
     * Gateway server check first, so a purchase it refuses stays unconsumed for a later try.
     */
    private void submit(final Purchase purchase, String userId, final Submitted submitted) {
        final PurchaseInfo purchaseInfo = new PurchaseInfo();
        // The Play purchase's original JSON and signature are sent unchanged, so the gateway can
        // check that signature.
        purchaseInfo.setReceipt(purchase.getOriginalJson());
        purchaseInfo.setReceiptSignature(purchase.getSignature());
        OrderService.verifyPurchase(context, PayType.GOOGLE, userId, purchaseInfo, new OrderCallback<String>() {
            @Override
            public void onSuccess(final String orderId) {
                // If the manager was released during the gateway check, the purchase stays
                // unconsumed and the fixed code -1 is reported.
                if (billingClient == null) {
                    submitted.onFailure(PayError.fromPlayStoreCode(-1));
                    return;
                }
                // The purchase is consumed only after the gateway accepted it; if consuming fails,
                // the failure is reported even though the gateway already answered an order id.
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    submitted.onDone(orderId, purchaseInfo);
                                } else {
                                    submitted.onFailure(PayError.fromPlayStoreCode(result.getResponseCode()));
                                }
                            }
                        });
            }

            @Override
            public void onFailure(String errMsg) {
                AppLogger.error("--GooglePayManager--gateway verify failed: " + errMsg);
                // Every gateway failure maps to the fixed code -3; the message itself only goes to
                // the log.
                submitted.onFailure(PayError.fromPlayStoreCode(-3));
            }
        });
    }

    /**
     * The inApp flag is left aside: callers pass other meanings in it, and the game's products are in-app.
     */
    @Override
    public void getPurchaseProducts(Context context, final List<String> productIds, boolean isInApp,
                                    final ISdkSkuDetailsCallback callback) {
        ensureReady(context, new Connection() {
            @Override
            public void onReady() {
                querySkuDetails(productIds, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            // The caller gets only PayError's numeric code, not the Play response
                            // code.
                            callback.onQueryFailure(PayError.fromPlayStoreCode(result.getResponseCode()).code);
                            return;
                        }
                        List<Product> products = new ArrayList<>();
                        for (SkuDetails details : skuDetailsList) {
                            Product product = new Product();
                            product.setProductId(details.getSku());
                            product.setTitle(details.getTitle());
                            product.setDesc(details.getDescription());
                            product.setCurrency(details.getPriceCurrencyCode());
                            // Micros are stored as decimal text; for example, a price of 1.99
                            // becomes "1990000".
                            product.setPrice(Long.toString(details.getPriceAmountMicros()));
                            // This is Play's formatted price string, shown as symbolPrice.
                            product.setSymbolPrice(details.getPrice());
                            products.add(product);
                        }
                        callback.onQuerySuccess(products);
                    }
                });
            }

            @Override
            public void onFailure(int responseCode) {
                callback.onQueryFailure(PayError.fromPlayStoreCode(responseCode).code);
            }
        });
    }

    private void querySkuDetails(List<String> productIds, SkuDetailsResponseListener listener) {
        // billingClient must be non-null here; callers reach this only from onReady. The id list
        // is copied, and the type is always in-app.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(productIds))
                .setType(BillingClient.SkuType.INAPP)
                .build(), listener);
    }
}
