/*
 * Drives Huawei in-app payments for the PayProvider contract on one shared instance whose fields
 * carry the callbacks and the user, product and gateway order IDs between asynchronous steps; pay
 * events are recorded against the last stored values. Paying queries the product and opens the
 * purchase screen; on its result the receipt is verified with the server and consumed before
 * success is reported. Consuming before pay checks the IAP environment, finds an unconsumed owned
 * purchase and runs the same verify-then-consume step, reporting 1, 0 or -1. Steps that open a
 * Huawei screen continue only when onActivityResult receives request code 6001 or 6002.
 */
package com.renlano.global.core.moudle.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.renlano.gateway.core.IGWSdkAPICallback;
import com.renlano.gateway.core.bean.Product;
import com.renlano.gateway.core.bean.PurchaseInfo;
import com.renlano.gateway.core.bean.param.InitParam;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.moudle.pay.PayProvider;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPayManager implements PayProvider {

    /**
     * Set by pay and never cleared, so later pay outcomes, including those of the owned-purchase
     * recovery, go to the most recent caller's callback; while it is null, pay outcomes are only
     * recorded.
     */
    private IGWSdkAPICallback.ISdkPayCallback payCallback;
    /**
     * Set by the consume-before-pay path; it receives 1 after a verified and consumed purchase, 0
     * when nothing needs consuming and -1 on any failure.
     */
    private IGWSdkAPICallback.ISdkConsumeCallback consumeCallback;
    /**
     * Shared IDs used both to continue a flow after an activity result and to label recorded
     * events; pay sets all three, while checkEnvReady sets only the user and product.
     */
    private String gatewayOrderId = "";
    private String productId = "";
    private String userId = "";
    private final String logTag = "---HuaweiPayManager---";

    /**
     * The instance is created when the holder class is first initialised, normally on the first
     * call here, under the JVM's class-initialisation lock.
     */
    public static HuaweiPayManager getInstance() {
        return HuaweiPayManagerHolder.instance;
    }

    /**
     * Yields the IAP status code for an IapApiException and -1 for any other exception, logging
     * the value each time; several callers invoke it twice, which logs twice.
     */
    private int getHuaweiErrorCode(Exception e) {
        int errorCode = -1;
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            errorCode = apiException.getStatusCode();
           
        }
        Logger.w(logTag + "getHuaweiErrorCode:  " + errorCode);
        return errorCode;
    }

    /**
     * 构建订单json
     */
    private String buildOrderJson(String gatewayOrderId, String userId, String roleId, String severId) {
        // Serialises the order details that go with the purchase intent as developer payload; if a
        // put fails, the partly filled object is still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", gatewayOrderId);
            object.put("userId", userId);
            object.put("roleId", roleId);
            object.put("severId", severId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 验证订单结果，之后成功则进行消除商品
     */
    private void verifyOrder(final Activity activity, final String gateOrderId, final PurchaseInfo purchaseInfo, final boolean isPayConsume) {
        Logger.d(logTag + "verifyOrder:orderId:" + gateOrderId + "purchaseInfo:" + purchaseInfo.toString());
        // Sends the receipt and its signature to the server first. The store purchase is consumed
        // only after the server accepts it, so a rejected receipt stays unconsumed and a later
        // owned-purchase query can return it again. The request is tagged with the activity's
        // string form.
        ApiClient.verifyPurchase(activity, gateOrderId, purchaseInfo.getReceipt(), purchaseInfo.getReceiptSignature(), isPayConsume, new ApiBaseObserver<Object>(activity) {

            @Override
            protected String setTag() {
                return activity.toString();
            }

            @Override
            protected void onError(int errorCode, String msg) {
                EventRecorder.getInstance().recordVerify("Huawei", productId, userId, "failed", msg);
                // The pay path reports the server's error code; the consume path reports -1.
                if (isPayConsume) {
                    notifyPayFailure(errorCode);
                } else {
                    notifyConsumeFinish(-1);
                }
            }

            @Override
            protected void onSuccess(Object o) {
                EventRecorder.getInstance().recordVerify("Huawei", productId, userId, "success", "");
                consumePurchase(activity, purchaseInfo, isPayConsume, gateOrderId);
            }
        });
    }

    private void consumePurchase(Activity activity, final PurchaseInfo purchaseInfo, final boolean isPayConsume, final String gateOrderId) {
        Logger.d(logTag + "consumeOwnedPurchase start");
        // The receipt is the raw purchase-data JSON; the helper extracts the purchase token from
        // it.
        HuaweiIapHelper.consumeOwnedPurchase(activity, purchaseInfo.getReceipt(), new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // The event uses the gatewayOrderId field, while success is reported with the
                // gateOrderId argument; in both pay routes these hold the same value.
                EventRecorder.getInstance().recordConsume("Huawei", productId, userId, gatewayOrderId, "success", "");
                if (isPayConsume) {
                    notifyPaySuccess(gateOrderId, purchaseInfo);
                } else {
                    notifyConsumeFinish(1);
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                EventRecorder.getInstance().recordConsume("Huawei", productId, userId, gatewayOrderId, "failed", Integer.toString(getHuaweiErrorCode(e)));
                if (isPayConsume) {
                    notifyPayFailure(getHuaweiErrorCode(e));
                } else {
                    notifyConsumeFinish(-1);
                }
            }
        });


    }

    private void notifyConsumeFinish(int code) {
        Logger.d(logTag + "consumeFinish:" + code);
        // Null until consumeBeforePay has run, in which case the result is only logged.
        if (consumeCallback != null) {
            consumeCallback.onConsumeFinish(code);
        }
    }

    /*
     * 获取指定产品ID的有效购买信息
     */
    private PurchaseInfo findOwnedPurchase(@NonNull OwnedPurchasesResult ownedPurchasesResult, String currentPurchase) {
        // Picks the purchase to verify, pairing each data entry with the signature at the same
        // index. With no product ID and non-empty lists, the first entry is taken without checking
        // its state. Otherwise the first PURCHASED entry with that product ID wins, entries that
        // fail to parse are logged and skipped, and null means nothing matched. Example: asking
        // for A with entries for B, A (purchased) and A returns the second entry.
        List<String> inAppPurchaseDataList = ownedPurchasesResult.getInAppPurchaseDataList();
        List<String> inAppSignature = ownedPurchasesResult.getInAppSignature();
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        // Either list being null leaves nothing to pair, so this is reported as no match.
        if (inAppPurchaseDataList == null || inAppSignature == null) {
            return null;
        }

        if (TextUtils.isEmpty(currentPurchase) && !inAppPurchaseDataList.isEmpty() && !inAppSignature.isEmpty()) {
            purchaseInfo.setReceipt(inAppPurchaseDataList.get(0));
            purchaseInfo.setReceiptSignature(inAppSignature.get(0));
            return purchaseInfo;
        }

        InAppPurchaseData inAppPurchaseData = null;
        for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
            String inAppPurchaseDataStr = inAppPurchaseDataList.get(i);
            String inAppSignatureStr = inAppSignature.get(i);
            try {
                inAppPurchaseData = new InAppPurchaseData(inAppPurchaseDataStr);
                if (inAppPurchaseData.getPurchaseState() == InAppPurchaseData.PurchaseState.PURCHASED && currentPurchase.equals(inAppPurchaseData.getProductId())) {
                    purchaseInfo.setReceipt(inAppPurchaseDataStr);
                    purchaseInfo.setReceiptSignature(inAppSignatureStr);
                    return purchaseInfo;
                }
            } catch (JSONException e) {
                Logger.e(logTag, e);
            }

        }
        return null;
    }

    //消费方法:先进行查询当前用户的所有有效购买商品（未被消耗的），有则获取对应的receipts与signature，进行服务器同步验证并进行消耗

    /**
     * 1.先进行环境检查，是否适配对应，如果结果成功后再进行查询所有有效的购买项，再进行消费。
     * 2.流程：环境检查成功->查询有效购买项->服务端校验成功->消耗
     * 3.流程：环境检查失败->启动游戏支付升级界面：成功->查询有效购买项->服务端校验成功->消耗
     */
    private void startConsume(final Activity activity, final String productId, final String userId, final boolean isPayConsume, final IGWSdkAPICallback.ISdkConsumeCallback consumeCallback) {
        // Only the consume callback is stored here; checkEnvReady gets false and an empty order
        // ID, so the flow runs as a consume.
        this.consumeCallback = consumeCallback;
        checkEnvReady(activity, userId, productId, "", false);
    }

    private void restoreOwnedPurchases(final Activity activity, final String paramProductId, final String gateOrderId, final boolean isPayConsume) {
        // Lists unconsumed purchases and sends the match through server verification and
        // consumption; isPayConsume decides whether outcomes go to the pay callback or the consume
        // callback.
        HuaweiIapHelper.obtainOwnedPurchases(activity, new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {

                if (result != null) {
                    //解析购买数据
                    Logger.d(logTag + "obtainOwnedPurchases:" + result.getInAppPurchaseDataList());
                    PurchaseInfo purchaseInfo = findOwnedPurchase(result, paramProductId);
                    if (purchaseInfo == null) {
                        // No match is normal before paying (0), but in the product-owned recovery
                        // it becomes pay failure 60051.
                        if (!isPayConsume) {
                            notifyConsumeFinish(0);//暂无需要处理的购买商品，走正常流程
                        } else notifyPayFailure(60051);
                        return;
                    }
                    EventRecorder.getInstance().recordOwnedPurchase("Huawei", paramProductId, userId);
                    //验证购买者签名
                    verifyOrder(activity, gateOrderId, purchaseInfo, isPayConsume);
                } else {
                    // A null result is treated like no match: pay failure -1, or 0 for the consume
                    // path.
                    if (isPayConsume) {
                        notifyPayFailure(-1);
                    } else {
                        notifyConsumeFinish(0);//暂无需要处理的购买商品，走正常流程
                    }
                }


            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (isPayConsume) {
                    notifyPayFailure(getHuaweiErrorCode(e));
                } else {
                    // The return value is discarded; the call only logs the code.
                    getHuaweiErrorCode(e);
                    notifyConsumeFinish(-1);
                }
            }
        });
    }

    private void checkEnvReady(final Activity activity, final String userId, final String productId, final String gatewayOrderId, final boolean isPayConsume) {

        // Stored before the asynchronous check so that onActivityResult for 6001 can resume with
        // the same product, and so events carry this user.
        this.userId = userId;
        this.productId = productId;
        HuaweiIapHelper.isEnvReady(activity, new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                //环境检测成功
                restoreOwnedPurchases(activity, productId, gatewayOrderId, isPayConsume);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int statusCode = getHuaweiErrorCode(e);
                Logger.w(logTag + "is not support:  " + statusCode);
                // The pay recovery never offers the resolution screen; only the consume path does.
                if (isPayConsume) { notifyPayFailure(statusCode); return; }
                // Only status 60050 leads to a resolution screen, started with request code 6001;
                // onActivityResult continues the consume when that screen reports success. The
                // cast holds because a non-IAP exception yields -1. Any other failure, or no
                // resolution to start, ends the consume with -1.
                if (statusCode == 60050) {
                    Status status = ((IapApiException) e).getStatus();
                    if (status.hasResolution()) {
                        try {
                            status.startResolutionForResult(activity, 6001);
                        } catch (IntentSender.SendIntentException exp) {
                            Logger.w(logTag + "启动华为支付失败");
                            notifyConsumeFinish(-1);
                        }
                    } else {
                        Logger.w(logTag + "启动华为支付失败");
                        notifyConsumeFinish(-1);
                    }
                } else {
                    notifyConsumeFinish(-1);
                }
            }
        });
    }

    /*----------------------------------------支付流程实现方法-----------------------------*/
    private void notifyPayFailure(int errorCode) {
        // Pay events are recorded with the stored product, user and order IDs, not with per-call
        // values.
        EventRecorder.getInstance().recordPay("Huawei", productId, userId, gatewayOrderId, "failed", Integer.toString(errorCode));
        if (payCallback != null) {
            payCallback.onPayFailure(errorCode);
        }
    }

    private void notifyPaySuccess(String orderId, PurchaseInfo purchaseInfo) {
        EventRecorder.getInstance().recordPay("Huawei", productId, userId, gatewayOrderId, "success", "");
        if (payCallback != null) {
            payCallback.onPaySuccess(orderId, purchaseInfo);
        }
    }

    private void notifyPayCancel() {
        EventRecorder.getInstance().recordPay("Huawei", productId, userId, gatewayOrderId, "cancel", "");
        if (payCallback != null) {
            payCallback.onPayCancel();
        }
    }

    /**
     * No setup is needed because every helper call fetches the IAP client for its activity.
     */
    @Override
    public void init(Activity activity, InitParam param) {
    }

    @Override
    public void loginSuccess(Activity activity, String userId) {
    }

    @Override
    public void consumeBeforePay(Activity activity, final String userId, final String productId, IGWSdkAPICallback.ISdkConsumeCallback consumeCallback) {
        // Starts the check-and-consume of any leftover purchase for this user and product before a
        // new payment.
        startConsume(activity, productId, userId, false, consumeCallback);
    }

    @Override
    public void pay(final Activity activity, final String userId, String productId, final String gatewayOrderId, final String roleId, final String severId, IGWSdkAPICallback.ISdkPayCallback payCallback) {
        // All pay state is stored before any asynchronous step, so the 6002 activity result and
        // every recorded event see this payment's IDs.
        this.payCallback = payCallback;
        this.gatewayOrderId = gatewayOrderId;
        this.productId = productId;
        this.userId = userId;
        Logger.d(logTag + "gatewayOrderId:" + gatewayOrderId);
        final List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        //调用queryProduct接口查询商品信息。
        HuaweiIapHelper.obtainProductInfo(activity, productIds, new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                List<ProductInfo> productList = result.getProductInfoList();
                reportMissingProducts(productIds, productList);
                // An empty list means no product info came back, reported as -5 without opening
                // the purchase screen.
                if (productList.isEmpty()) {
                    //表示未查询到商品信息
                    Logger.w(logTag + "queryProductInfo is isEmpty");
                    notifyPayFailure(-5);
                    return;
                } else {
                    String json = buildOrderJson(gatewayOrderId, userId, roleId, severId);
                    HuaweiIapHelper.createPurchaseIntent(activity, productId, json, new OnSuccessListener<PurchaseIntentResult>() {
                        @Override
                        public void onSuccess(PurchaseIntentResult result) {
                            Status status = result.getStatus();
                            // The purchase screen opens through the status resolution with request
                            // code 6002; if there is no resolution or it cannot start, the payment
                            // fails with 60090.
                            if (status.hasResolution()) {
                                try {
                                    status.startResolutionForResult(activity, 6002);
                                } catch (IntentSender.SendIntentException exp) {
                                    Logger.w(logTag + "start iap is fail");
                                    notifyPayFailure(60090);
                                }
                            } else {
                                Logger.w(logTag + "start iap is fail");
                                notifyPayFailure(60090);
                            }
                        }
                    }, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            //异常处理
                            notifyPayFailure(getHuaweiErrorCode(e));
                        }
                    });
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {


                //异常处理
                int errorCode = getHuaweiErrorCode(e);
                EventRecorder.getInstance().recordPayProductQueryFailed("Huawei", productId, Integer.toString(errorCode));
                notifyPayFailure(errorCode);
            }
        });
    }

    @Override
    public void queryProducts(Activity activity, final List<String> productIds, boolean hasSubs, IGWSdkAPICallback.ISdkSkuDetailsCallback queryCallback) {
        EventRecorder.getInstance().recordProductQuery("Huawei", productIds.toString());
        HuaweiIapHelper.obtainProductInfo(activity, productIds, new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                List<ProductInfo> productList = result.getProductInfoList();
                List<Product> products = new ArrayList<>();
                for (ProductInfo productInfo : productList) {
                    Product p = new Product();
                    p.setProductId(productInfo.getProductId());
                    p.setDesc(productInfo.getProductDesc());
                    p.setCurrency(productInfo.getCurrency());
                    // Price holds the micro-unit amount as a string and symbol price the store's
                    // formatted price; for example, micros 990000 gives price "990000".
                    p.setPrice(Long.toString(productInfo.getMicrosPrice()));
                    p.setSymbolPrice(productInfo.getPrice());
                    p.setTitle(productInfo.getProductName());
                    products.add(p);
                }
                reportMissingProducts(productIds, productList);
                // Unknown IDs are only recorded; the callback receives just the products the store
                // returned.
                queryCallback.onQuerySuccess(products);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int errorCode = getHuaweiErrorCode(e);
                EventRecorder.getInstance().recordProductQueryFailed("Huawei", productIds.toString(), Integer.toString(errorCode));
                queryCallback.onQueryFailure(getHuaweiErrorCode(e));
            }
        });
    }

    private void reportMissingProducts(List<String> productIds, List<ProductInfo> productList) {
        // Records which requested IDs came back and which did not. Example: requesting [a, b, c]
        // with [a, c] returned records found "[a, c]" and missing "[b]"; if nothing comes back,
        // only the missing list [a, b, c] is recorded.
        List<String> queryProductList = new ArrayList<>();
        for (ProductInfo productInfo : productList) {
            queryProductList.add(productInfo.getProductId());
        }
        if (!queryProductList.isEmpty()) {
            EventRecorder.getInstance().recordProductsFound("Huawei", queryProductList.toString());
        }
        List<String> results = new ArrayList<>();
        for (String productId : productIds) {
            if (!queryProductList.contains(productId)) {
                results.add(productId);
            }
        }
        if (results.isEmpty()) {
            return;
        }
        EventRecorder.getInstance().recordProductsMissing("Huawei", results.toString());
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.d(logTag + "requestCode:" + requestCode + "  resultCode:" + resultCode);
        // A missing returnCode extra defaults to 1 and counts as a failed upgrade; on success, the
        // owned-purchase check resumes for the stored product ID.
        if (requestCode == 6001) {
            if (data != null && data.getIntExtra("returnCode", 1) == 0) {
                //表示用户完成了游戏支付升级。
                    restoreOwnedPurchases(activity, productId, "", false);
            } else {
                //支付升级失败
                notifyConsumeFinish(-1);
            }
        }

        // The two request-code checks are independent; results for any other code are only logged.
        if (requestCode == 6002) {
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            switch (purchaseResultInfo.getReturnCode()) {
                // A completed purchase goes through server verification and consumption before the
                // pay callback hears of success, using the order ID stored by pay.
                case 0:
                    //支付成功时的操作
                    Logger.d(logTag + "onActivityResult:pay success");
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppDataSignature = purchaseResultInfo.getInAppDataSignature();
                    PurchaseInfo purchaseInfo = new PurchaseInfo();
                    purchaseInfo.setReceipt(inAppPurchaseData);
                    purchaseInfo.setReceiptSignature(inAppDataSignature);
                    Logger.d(logTag + "gateOrderId:" + gatewayOrderId);
                    verifyOrder(activity, gatewayOrderId, purchaseInfo, true);
                    break;
                case 60000:
                    //取消支付的操作
                    Logger.d(logTag + "onActivityResult:pay cancel");
                    notifyPayCancel();
                    break;
                case -1:
                    Logger.d(logTag + "onActivityResult:pay failed");
                    notifyPayFailure(-1);
                    break;
                // The product is already owned, so the flow reruns the environment check in pay
                // mode; the unconsumed purchase is then verified and consumed, and the outcome
                // goes to the pay callback.
                case 60051:
                    Logger.d(logTag + "onActivityResult:product owned");
                    checkEnvReady(activity, userId, productId, gatewayOrderId, true);
                    //表示当前账号下存在已支付未发货的订单，应该对该订单查询是否发货，正常发货即可。
                    break;
                // Any other return code is passed through as the failure code.
                default:
                    notifyPayFailure(purchaseResultInfo.getReturnCode());
            }
        }
    }

    public HuaweiPayManager() {

    }


    /**
     * Holds the shared instance; instances made through the public constructor keep separate
     * state.
     */
    public static class HuaweiPayManagerHolder {
        static HuaweiPayManager instance = new HuaweiPayManager();
    }
}
