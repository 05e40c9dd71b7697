package com.renlano.global.core.moudle.flexion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;
import com.renlano.gateway.core.IGWSdkAPICallback;
import com.renlano.gateway.core.bean.Product;
import com.renlano.gateway.core.bean.PurchaseInfo;
import com.renlano.gateway.core.bean.param.InitParam;
import com.renlano.global.base.util.ExtraParamsUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.moudle.pay.PayProvider;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PayProvider on Flexion billing as a holder-class singleton. pay() checks that the
 * item exists, launches the purchase, then re-queries owned purchases, verifies the receipt with
 * the server through ApiClient and consumes the purchase before reporting success.
 * consumeBeforePay() runs the same owned-purchase, verify and consume chain with pay set to false
 * and reports a numeric result instead of pay outcomes. The pay flag carried through these steps
 * decides which callback ends the chain. Ids and both callbacks live in instance fields shared by
 * all calls, so a new call overwrites what a running one reads.
 */
public class FlexionPayImpl implements PayProvider {
    private final String logTag = "---FlexionPayImpl---";
    /**
     * Set by pay() and read by every pay notifier; while null, pay outcomes are only recorded as
     * events.
     */
    private IGWSdkAPICallback.ISdkPayCallback payCallback;
    /**
     * Set by consumeProduct(); notifyConsumeFinish skips the callback while it is null.
     */
    private IGWSdkAPICallback.ISdkConsumeCallback consumeCallback;
    /**
     * Order id of the latest pay(); event reports read this field, while helper parameters named
     * extraInfo carry the order id of the flow being processed.
     */
    private String extraInfo = "";
    /**
     * Written by pay() and queryOwnedPurchase(); event reports read whatever value was written
     * last.
     */
    private String productId = "";
    private String userId = "";

    /**
     * Returns the one instance held by InstanceHolder.
     */
    public static FlexionPayImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Nothing to prepare here; FlexionBilling creates a billing service on every call.
     */
    @Override
    public void init(Activity activity, InitParam initParam) {

    }

    @Override
    public void loginSuccess(Activity activity, String uid) {

    }

    /**
     * Packs the order, user, role and server ids into a JSON object and returns its text encoded
     * by ExtraParamsUtil as the purchase payload. A JSONException is only printed, so the payload
     * then holds just the keys put before the failure.
     */
    private String buildPayload(String extraInfo, String uid, String roleId, String serverId) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", extraInfo);
            object.put("userId", uid);
            object.put("roleId", roleId);
            object.put("severId", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 编码自定义参数
        return ExtraParamsUtil.encode(object.toString());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // flexion sdk无需处理此回调
    }

    // 用户取消支付
    private void notifyPayCancel(final Activity activity) {
        // Posted to the UI thread because billing results may arrive on another thread; the cancel
        // event is recorded even when no pay callback is set.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventRecorder.getInstance().reportPayEvent("flexion", productId, userId, extraInfo,
                        "cancel", "");
                if (payCallback != null) {
                    payCallback.onPayCancel();
                }
            }
        });
    }

    // 支付失败
    private void notifyPayFailure(final Activity activity, final int errorCode) {
        // errorCode is both recorded as text and passed to the callback. It may be a
        // BillingErrorCodes value, a server error code from verification, or a local code such as
        // -5, 209, 211 or 220 to 223.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventRecorder.getInstance().reportPayEvent("flexion", productId, userId, extraInfo,
                        "failed", Integer.toString(errorCode));
                if (payCallback != null) {
                    payCallback.onPayFailure(errorCode);
                }
            }
        });
    }

    // 消耗商品
    private void consumeOwnedPurchase(final Activity activity, final PurchaseInfo receipt,
                                      final String purchaseToken, final boolean pay, final String extraInfo) {
        Logger.debug(logTag + "consumeOwnedPurchase start");
        // Last step of the chain, run only after the server accepts the receipt. On success, pay
        // mode reports the purchase as paid and consume mode reports 1. On error, pay mode fails
        // with the mapped billing code and consume mode reports -1.
        FlexionBilling.consumePurchase2(activity, purchaseToken, new OnConsumeFinishedCallback() {
            @Override
            public void onError(BillingError billingError) {
                // FlexionPayImpl.this.extraInfo names the field; a bare extraInfo here would be
                // the method parameter.
                EventRecorder.getInstance().reportConsumeEvent("flexion", productId, userId, FlexionPayImpl.this.extraInfo,
                        "failed", Integer.toString(BillingErrorCodes.toErrorCode(billingError)));
                if (pay) {
                    notifyPayFailure(activity, BillingErrorCodes.toErrorCode(billingError));
                } else {
                    notifyConsumeFinish(activity, -1);
                }
            }

            @Override
            public void onSuccess() {
                EventRecorder.getInstance().reportConsumeEvent("flexion", productId, userId, FlexionPayImpl.this.extraInfo,
                        "success", "");
                if (pay) {
                    // Success reaches the caller only after consumption, so a failed consume turns
                    // a verified purchase into a pay failure.
                    notifyPaySuccess(activity, extraInfo, receipt);
                } else {
                    notifyConsumeFinish(activity, 1);
                }
            }
        });
    }

    // 支付成功
    private void notifyPaySuccess(final Activity activity, final String extraInfo,
                                  final PurchaseInfo receipt) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The event reads the order id field, while the callback below gets the extraInfo
                // passed in for this flow.
                EventRecorder.getInstance().reportPayEvent("flexion", productId, userId, FlexionPayImpl.this.extraInfo,
                        "success", "");
                if (payCallback != null) {
                    payCallback.onPaySuccess(extraInfo, receipt);
                }
            }
        });
    }

    //向服务器验证收据
    private void verifyReceipt(final Activity activity, final String extraInfo,
                               final PurchaseInfo receipt, final String purchaseToken, final boolean pay) {
        // Sends the purchase JSON, its signature and the pay flag to the server. The chain goes on
        // to consume with the same token only if the server accepts. A server error code is passed
        // unchanged to the pay failure callback, so it need not be in the billing code range.
        ApiClient.verifyPurchase(activity, extraInfo, receipt.getReceipt(), receipt.getReceiptSignature(), pay, new ApiBaseObserver<Object>(activity) {
            @Override
            protected String setTag() {
                return activity.toString();
            }

            @Override
            protected void onSuccess(Object response) {
                EventRecorder.getInstance().reportVerifyEvent("flexion", productId, userId, "success", "");
                consumeOwnedPurchase(activity, receipt, purchaseToken, pay, extraInfo);
            }

            @Override
            protected void onError(int code, String msg) {
                // On a verify failure nothing is consumed; consume mode ends with -1.
                EventRecorder.getInstance().reportVerifyEvent("flexion", productId, userId, "failed", msg);
                if (pay) {
                    notifyPayFailure(activity, code);
                } else {
                    notifyConsumeFinish(activity, -1);
                }
            }
        });
    }

    // 查询是否Purchases已归属权限
    private void queryOwnedPurchase(final Activity activity, final String uid, final String productId,
                                    final String orderId, final Purchase purchase, final boolean pay) {
        // Overwrites the shared ids, so event reports from here on use this flow's user and
        // product.
        this.userId = uid;
        this.productId = productId;
        /**
         * 查询商品信息，判断商品是否已拥有
         */
        final List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        // Asks the billing service which purchases of this one product are still owned; in pay
        // mode this runs right after a successful purchase flow.
        FlexionBilling.queryPurchases(activity, productIds, new OnQueryGetPurchasesFinishedCallback() {
            @Override
            public void onSuccess(ItemType itemType, Map<String, Purchase> map) {
                Purchase ownedPurchase = null;
                // Example: in consume mode an empty map ends with 0 and nothing is reported; in
                // pay mode an empty map falls back to the purchase returned by the purchase flow.
                if (map.isEmpty()) {
                    if (pay) {
                        ownedPurchase = purchase;
                    } else {
                        notifyConsumeFinish(activity, 0);
                        return;
                    }
                } else {
                    // Only the single requested id is looked up; a map holding other keys only
                    // leaves ownedPurchase null.
                    ownedPurchase = map.get(productIds.get(0));
                }
                if (!pay) {
                    // The owned-purchase query is reported only in consume mode.
                    EventRecorder.getInstance().reportOwnedPurchaseQuery("flexion", productId, FlexionPayImpl.this.userId);
                }
                if (null != ownedPurchase) {
                    final Purchase tempPurchase = ownedPurchase;
                    final PurchaseInfo receipt = new PurchaseInfo();
                    // The receipt sent for verification is the purchase's JSON form plus its
                    // signature.
                    receipt.setReceipt(ownedPurchase.toJson());
                    receipt.setReceiptSignature(ownedPurchase.getSignature());
                    // orderId is an empty string in consume mode, as set by consumeProduct.
                    verifyReceipt(activity, orderId, receipt, tempPurchase.getToken(), pay);
                } else {
                    // Reached when no purchase was found for the product: pay fails with 209,
                    // consume ends with 0.
                    if (pay) notifyPayFailure(activity, 209); else notifyConsumeFinish(activity, 0);
                }
            }

            @Override
            public void onError(BillingError billingError) {
                // A query error ends the flow: pay mode fails with the mapped code, consume mode
                // reports -1.
                EventRecorder.getInstance().reportOwnedPurchaseQueryFailure("flexion", productId, Integer.toString(BillingErrorCodes.toErrorCode(billingError)));
                if (pay) {
                    notifyPayFailure(activity, BillingErrorCodes.toErrorCode(billingError));
                } else {
                    notifyConsumeFinish(activity, -1);
                }
            }
        });
    }


    // 消耗商品
    private void consumeProduct(Activity activity, String productId, String uid, boolean pay,
                                IGWSdkAPICallback.ISdkConsumeCallback consumeCallback) {
        // The callback goes into a field because the result arrives later through
        // notifyConsumeFinish. The chain runs in consume mode with an empty order id and no
        // fallback purchase.
        this.consumeCallback = consumeCallback;
        queryOwnedPurchase(activity, uid, productId, "", null, false);
    }

    @Override
    public void consumeBeforePay(Activity activity, String uid, String productId,
                                IGWSdkAPICallback.ISdkConsumeCallback callback) {
        // The callback receives 1 when a purchase was consumed, 0 when none was owned, and -1 on a
        // query, verify or consume error.
        consumeProduct(activity, productId, uid, false, callback);
    }

    // 发起支付
    @Override
    public void pay(final Activity activity, final String uid, final String productId,
                    final String orderId, final String roleId, final String serverId,
                    final IGWSdkAPICallback.ISdkPayCallback payCallback) {
        // Callback and ids are stored before any async work so that every notifier and event
        // report of this flow can read them.
        this.payCallback = payCallback;
        extraInfo = orderId;
        this.productId = productId;
        this.userId = uid;

        /**
         * 查询商品信息，判断商品是否已拥有
         */
        final List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        // The item detail query serves as an existence check: the purchase flow starts only if the
        // service returns the product.
        FlexionBilling.queryItemDetails(activity, productIds, new OnQueryItemDetailsFinishedCallback() {
            @Override
            public void onSuccess(ItemType itemType, Map<String, Item> products) {
                reportProductQuery(productIds, products);
                if (products.isEmpty()) {
                    Logger.warn(logTag + "queryProductInfo is isEmpty");
                    // 提示商品不存在
                    notifyPayFailure(activity, -5);
                    return;
                }

                // 构造自定义参数
                String extraParameters = buildPayload(orderId, uid, roleId, serverId);
                //启动支付
                FlexionBilling.launchPurchase(activity, productId, extraParameters,
                        new OnPurchaseFinishedCallback() {
                            @Override
                            public void onSuccess(Purchase purchase) {
                                Log.e("TAG", "purchase state: " + purchase.getState());
                                // 仅 PURCHASED 状态继续校验，其余状态按失败处理
                                if (purchase.getState() == PurchaseState.PURCHASED) {
                                    // A purchased item is not reported as paid here; it first goes
                                    // through the owned-purchase query, server verification and
                                    // consumption.
                                    queryOwnedPurchase(activity, userId, FlexionPayImpl.this.productId,
                                            extraInfo, purchase, true);
                                } else {
                                    // Example: CANCELED gives 220, REFUNDED 221, EXPIRED 222 and
                                    // PENDING 223; any other non-purchased state leaves 0.
                                    int errCode = 0;
                                    if (purchase.getState() == PurchaseState.CANCELED) {
                                        errCode = 220;
                                    } else if (purchase.getState() == PurchaseState.REFUNDED) {
                                        errCode = 221;
                                    } else if (purchase.getState() == PurchaseState.EXPIRED) {
                                        errCode = 222;
                                    } else if (purchase.getState() == PurchaseState.PENDING) {
                                        errCode = 223;
                                    }
                                    notifyPayFailure(activity, errCode);
                                }
                            }

                            @Override
                            public void onError(BillingError billingError) {
                                Logger.warn("" + BillingErrorCodes.toErrorCode(billingError));
                                notifyPayFailure(activity, BillingErrorCodes.toErrorCode(billingError));
                            }

                            @Override
                            public void onUserCanceled() {
                                // A user cancel goes to onPayCancel, not to onPayFailure.
                                notifyPayCancel(activity);
                            }

                            @Override
                            public void onPending(Purchase purchase) {
                                // A pending purchase is recorded and ends the flow as failure 211;
                                // it is not verified or consumed.
                                EventRecorder.getInstance().reportPayPending("flexion", productId, uid);
                                notifyPayFailure(activity, 211);
                            }
                        });
            }

            @Override
            public void onError(BillingError billingError) {
                // If the detail query itself fails, no purchase flow is started.
                notifyPayFailure(activity, BillingErrorCodes.toErrorCode(billingError));
            }
        });

    }

    // query for a list of available products
    @Override
    public void queryProducts(final Activity activity, final List<String> productIds,
                                boolean repeatQuery, final IGWSdkAPICallback.ISdkSkuDetailsCallback getSkuDetailsCallback) {
        // Each call records the requested ids before querying.
        EventRecorder.getInstance().reportSkuQuery("flexion", productIds.toString());
        FlexionBilling.queryItemDetails(activity, productIds, new OnQueryItemDetailsFinishedCallback() {
            @Override
            public void onSuccess(ItemType itemType, Map<String, Item> map) {
                final List<Product> products = new ArrayList<>();
                // Only ids the service returned become products; ids it did not return are
                // reported by reportProductQuery and left out of the list.
                for (Map.Entry<String, Item> entry : map.entrySet()) {
                    Product product = new Product();
                    product.setProductId(entry.getKey());
                    product.setDesc(entry.getValue().getDescription());
                    product.setCurrency(entry.getValue().getPriceCurrencyCode());
                    // The price is the long from getPriceAmountMicros written as decimal text;
                    // symbolPrice keeps the service's formatted price string.
                    product.setPrice(Long.toString(entry.getValue().getPriceAmountMicros()));
                    product.setSymbolPrice(entry.getValue().getPrice());
                    product.setTitle(entry.getValue().getTitle());
                    products.add(product);
                }
                reportProductQuery(productIds, map);
                // The list is built on the billing callback's thread and handed over on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getSkuDetailsCallback.onQuerySuccess(products);
                    }
                });
            }

            @Override
            public void onError(final BillingError billingError) {
                EventRecorder.getInstance().reportSkuQueryFailure("flexion", productIds.toString(),
                        String.valueOf(BillingErrorCodes.toErrorCode(billingError)));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getSkuDetailsCallback.onQueryFailure(BillingErrorCodes.toErrorCode(billingError));
                    }
                });
            }
        });
    }

    // 上报商品信息查询结果
    private void reportProductQuery(List<String> requestProductIds, Map<String, Item> products) {
        // Splits the requested ids by whether the result map contains them. Example: a request for
        // [a, b] with a result of {a} reports found [a] and not found [b]; an empty group is not
        // reported.
        List<String> failedIds = new ArrayList<>();
        List<String> successIds = new ArrayList<>();
        for (String requestId : requestProductIds) {
            if (products.containsKey(requestId)) {
                successIds.add(requestId);
            } else {
                failedIds.add(requestId);
            }
        }
        if (!successIds.isEmpty()) {
            EventRecorder.getInstance().reportSkuFound("flexion", successIds.toString());
        }
        if (!failedIds.isEmpty()) {
            EventRecorder.getInstance().reportSkuNotFound("flexion", failedIds.toString());
        }
    }

    //消耗商品结果通知
    private void notifyConsumeFinish(final Activity activity, final int retCode) {
        // retCode is 1 when a purchase was consumed, 0 when nothing was owned, and -1 on any error
        // in the chain.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(logTag + "consumeFinish:" + retCode);
                if (consumeCallback != null) {
                    consumeCallback.onConsumeFinish(retCode);
                }
            }
        });
    }

    // 获取实例内部类
    static class InstanceHolder {
        /**
         * Created when getInstance first touches InstanceHolder; the JVM runs this class
         * initialisation once, even with several threads.
         */
        private static FlexionPayImpl instance = new FlexionPayImpl();
    }
}
