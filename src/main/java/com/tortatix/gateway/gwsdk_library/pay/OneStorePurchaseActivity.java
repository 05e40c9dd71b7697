/*
 * Runs one ONE store in-app purchase for a single product and reports the outcome to the gateway
 * pay callback before closing itself. initView builds the PurchaseClient and connects; on
 * connection the chain continues with checkBillingSupported, then queryPurchases, which either
 * consumes a leftover purchase of the same product or moves on to queryProducts and then
 * launchPurchaseFlow. A completed purchase is checked against the configured public key and
 * consumed in both cases, but only a verified one is reported as success. Each error path funnels
 * into handleErrorCode, and every end state (success, failure, cancel) calls finish. initView
 * reads publicKey, so the fields that handleIntent fills must already be set when it runs.
 */
package com.tortatix.gateway.gwsdk_library.pay;

import android.content.Intent;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.onestore.iap.api.Security;
import com.renlano.gateway.core.GatewayConfig;
import com.renlano.gateway.core.bean.PurchaseInfo;
import com.renlano.gateway.core.pay.PayError;
import com.renlano.gateway.core.pay.onestore.OneStorePayManager;
import com.renlano.gateway.core.util.AppLogger;
import com.renlano.gateway.core.view.BaseActivity;
import com.tortatix.gateway.gwsdk_library.iap.onestore.OneStoreApi;
import com.tortatix.gateway.gwsdk_library.report.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class OneStorePurchaseActivity extends BaseActivity {


    /**
     * Null until initView creates it; every async query, the purchase flow, each consumePurchase
     * call and onActivityResult use this one instance, and releaseResources terminates it.
     */
    private PurchaseClient purchaseClient;

    /**
     * All four fields are set once in handleIntent and then only read by the async callbacks;
     * productId is matched against leftover purchases, queried and launched.
     */
    private String productId;
    /**
     * Passed into the purchase flow and reused in failure reports through the outer field, since
     * launchPurchaseFlow's parameter of the same name shadows it.
     */
    private String orderId;
    private String userId;
    /**
     * Used twice: to construct the PurchaseClient and to check the purchase signature in
     * launchPurchaseFlow.
     */
    private String publicKey;





    /**
     * 处理各个错误码
     */
    private void handleErrorCode(int errorCode){
        // Both ONE store result codes and the local negative codes used in this class (-5, -6, -21
        // to -25) pass through here, so every failure reaches onPayFailed and finishes the
        // activity.
        PayError iapSDKError = PayError.fromOneStoreCode(errorCode);
        onPayFailed(iapSDKError.code,iapSDKError.message);
    }

    /**
     * 支付失败
     */
    private void onPayFailed(int errorCode, String errorMsg){
        // With no callback registered, the failure is only logged, but the activity still
        // finishes.
        if (GatewayConfig.getInstance().getPayCallback()!=null){
            GatewayConfig.getInstance().getPayCallback().onPayFailure(errorCode);
        }
        AppLogger.error("--OneStorePurchaseActivity--pay Fail: code = " + errorCode + ", message = " + errorMsg);
        // Closing here ends the flow; nothing after a failure tries again.
        finish();
    }



    /**
     * 支付成功回调
     * @param orderId
     * @param purchaseInfo
     */
    private void onPaySucceeded(String orderId, PurchaseInfo purchaseInfo){
        // As with failure, the callback is optional and finish runs either way.
        if (GatewayConfig.getInstance().getPayCallback()!=null){
            GatewayConfig.getInstance().getPayCallback().onPaySuccess(orderId, purchaseInfo);
        }
        AppLogger.info("--OneStorePurchaseActivity--pay success! orderId = "+orderId+" purchaseInfo"+purchaseInfo);
        finish();

    }


    /**
     * 开启购买流程
     */
    private void launchPurchaseFlow(final String productName,final String orderId){
           // The request code 1000 must match the check in onActivityResult, which hands the
           // result back to the client. The leading 5 is the same value passed to every other ONE
           // store call here.
           purchaseClient.launchPurchaseFlowAsync(5, this, 1000, productId, productName,
                   OneStorePayManager.IAP_PRODUCT_TYPE, orderId, "", false /* promotionApplicable */,
                   new PurchaseClient.PurchaseFlowListener() {
                       @Override
                       public void onSuccess(PurchaseData purchaseData) {
                           AppLogger.info("--OneStorePurchaseActivity--launchPurchaseFlowAsync onSuccess, "+purchaseData);
                           // A success callback with no data is treated as a failure with local
                           // code -6 and is not reported to EventReporter.
                           if (purchaseData==null){
                               handleErrorCode(-6);
                               return;
                           }
                            // The "1", "0" pair marks success with no error code. The error
                            // reports below send "0" and the failing code, and use the orderId
                            // field where this call uses the payload returned with the purchase.
                            EventReporter.reportPurchaseResult(OneStorePurchaseActivity.this, productId, userId,purchaseData.getDeveloperPayload(), "1", "0");
                           //验证交易有效性
                           boolean verifyPurchase = false;
                           try {
                               verifyPurchase = Security.verifyPurchase(publicKey, purchaseData.getPurchaseData(), purchaseData.getSignature());
                           }catch (PurchaseClient.IapException e){
                               e.printStackTrace();
                               AppLogger.error("--OneStorePurchaseActivity--launchPurchase：无效的publicKey！");
                           }catch (Exception e){
                               e.printStackTrace();
                               AppLogger.error("--OneStorePurchaseActivity--launchPurchase：无效的publicKey！");
                           }

                           AppLogger.info("--OneStorePurchaseActivity--launchPurchase: verifyPurchase = " + verifyPurchase);
                           // Both branches consume the purchase, so neither leaves an unconsumed
                           // item behind for queryPurchases to pick up on a later run. Only this
                           // branch turns the consume result into success.
                           if (verifyPurchase) {
                               // queryProducts hid the dialog before the purchase UI opened, so it
                               // is shown again while the consume request runs.
                               showLoadingDialog();
                               OneStorePayManager.getInstance().consumePurchase(OneStorePurchaseActivity.this, purchaseClient, purchaseData, userId, true,
                                       new OneStorePayManager.ConsumeCallback() {
                                           @Override
                                           public void onFailure(int errorId) {
                                               OneStorePurchaseActivity.this.handleErrorCode(errorId);
                                           }

                                           @Override
                                           public void onSuccess(String orderId, PurchaseData data) {
                                               // If data is null, the receipt and signature are
                                               // left unset and success is still reported.
                                               PurchaseInfo purchaseInfo = new PurchaseInfo();
                                               if (data!=null){
                                                   purchaseInfo.setReceipt(data.getPurchaseData());
                                                   purchaseInfo.setReceiptSignature(data.getSignature());
                                               }
                                               onPaySucceeded(orderId,purchaseInfo);
                                           }
                                       });
                           } else {
                               // Unverified purchase: it is consumed anyway, then reported as
                               // failure.
                               showLoadingDialog();
                               OneStorePayManager.getInstance().consumePurchase(OneStorePurchaseActivity.this, purchaseClient, purchaseData, userId, true,
                                       new OneStorePayManager.ConsumeCallback() {
                                           @Override
                                           public void onFailure(int errorId) {
                                               OneStorePurchaseActivity.this.handleErrorCode(errorId);
                                           }

                                           @Override
                                           public void onSuccess(String orderId, PurchaseData data) {
                                               // -25 is sent only after the consume succeeds. If
                                               // the consume fails, its own error code is reported
                                               // instead.
                                               OneStorePurchaseActivity.this.handleErrorCode(-25);
                                           }
                                       });
                           }


                       }

                       @Override
                       public void onError(IapResult iapResult) {
                           // The code is reported as a string, so a result code of 3 becomes "3".
                           EventReporter.reportPurchaseResult(OneStorePurchaseActivity.this, productId, userId,OneStorePurchaseActivity.this.orderId, "0", iapResult.getCode() + "");
                           AppLogger.error("--OneStorePurchaseActivity--launchPurchaseFlowAsync onError, " + iapResult.toString());
                           // Only the user-cancel result goes to the cancel callback; every other
                           // result code is reported as a failure.
                           if (iapResult.getCode() == IapResult.RESULT_USER_CANCELED.getCode()) {
                               onPayCancelled();
                           }else {
                               handleErrorCode(iapResult.getCode());
                           }

                       }

                       // -21, -22 and -23 are fixed local codes that every listener in this class
                       // uses for the remote, security and needs-update exceptions, so the caller
                       // sees the same code whichever step failed.
                       @Override public void onErrorRemoteException() {
                           EventReporter.reportPurchaseResult(OneStorePurchaseActivity.this, productId, userId,OneStorePurchaseActivity.this.orderId, "0", "-21");
                           AppLogger.error("--OneStorePurchaseActivity--launchPurchaseFlowAsync onError, 无法连接ONE store服务 ");
                           handleErrorCode(-21);
                       }

                       @Override public void onErrorSecurityException() {
                           EventReporter.reportPurchaseResult(OneStorePurchaseActivity.this, productId, userId,OneStorePurchaseActivity.this.orderId, "0", "-22");
                           AppLogger.error("--OneStorePurchaseActivity--launchPurchaseFlowAsync onError, 应用状态异常下请求支付 ");
                           handleErrorCode(-22);
                       }

                       @Override public void onErrorNeedUpdateException() {
                           EventReporter.reportPurchaseResult(OneStorePurchaseActivity.this, productId, userId,OneStorePurchaseActivity.this.orderId, "0", "-23");
                           AppLogger.error("--OneStorePurchaseActivity--launchPurchaseFlowAsync onError, 需要更新ONE store客户端 ");
                           handleErrorCode(-23);
                       }
                   });
    }


    /**
     * 支付取消
     */
    private void onPayCancelled(){
        // Cancel is a separate callback from failure, but like the other end states it finishes
        // the activity.
        if (GatewayConfig.getInstance().getPayCallback()!=null){
            GatewayConfig.getInstance().getPayCallback().onPayCancel();
        }
        AppLogger.error("--OneStorePurchaseActivity--pay cancel!");
        finish();
    }


    private void checkBillingSupported(){
        // First step after the service connects. Only onSuccess continues the chain; each error
        // ends the flow through handleErrorCode.
        OneStoreApi.isBillingSupportedAsync(purchaseClient, 5, new PurchaseClient.BillingSupportedListener() {
            @Override
            public void onSuccess() {
                // Called before the log line, so the next async step is already requested when
                // this is logged.
                queryPurchases();
                AppLogger.info("--OneStorePurchaseActivity--isBillingSupportedAsync onSuccess");
            }

            @Override
            public void onError(IapResult result) {
                AppLogger.error("--OneStorePurchaseActivity--isBillingSupportedAsync onError, " + result.toString());
                EventReporter.reportServiceError(OneStorePurchaseActivity.this,"isBillingSupportedAsync onError, " + result.toString());
                handleErrorCode(result.getCode());
            }

            @Override
            public void onErrorRemoteException() {
                AppLogger.error("--OneStorePurchaseActivity--isBillingSupportedAsync onError, 无法连接ONE store服务");
                EventReporter.reportServiceError(OneStorePurchaseActivity.this,"isBillingSupportedAsync onError, 无法连接ONE store服务");
                handleErrorCode(-21);
            }

            @Override
            public void onErrorSecurityException() {
                AppLogger.error("--OneStorePurchaseActivity--isBillingSupportedAsync onError, 应用状态异常下请求支付");
                EventReporter.reportServiceError(OneStorePurchaseActivity.this,"isBillingSupportedAsync onError, 应用状态异常下请求支付");
                handleErrorCode(-22);
            }

            @Override
            public void onErrorNeedUpdateException() {
                AppLogger.error("--OneStorePurchaseActivity--isBillingSupportedAsync onError, 需要更新ONE store客户端");
                EventReporter.reportServiceError(OneStorePurchaseActivity.this,"isBillingSupportedAsync onError, 需要更新ONE store客户端");
                handleErrorCode(-23);
            }
        });
    }


    private void queryProducts(){
        // A one-element list holding only the requested product. It is final because the listener
        // reuses it to save details.
        final ArrayList<String> productIds = new ArrayList<>();
        productIds.add(productId);
        OneStoreApi.queryProductsAsync(purchaseClient, 5, productIds, OneStorePayManager.IAP_PRODUCT_TYPE,
                new PurchaseClient.QueryProductsListener() {
                    @Override
                    public void onSuccess(List<ProductDetail> productDetails) {
                        AppLogger.info("--OneStorePurchaseActivity--pay：queryProductsAsync onSuccess, "+productDetails);
                        // Details are saved before the emptiness check, so a null or empty result
                        // is passed on to saveProductDetails too.
                        OneStorePayManager.getInstance().saveProductDetails(OneStorePurchaseActivity.this,productIds,productDetails);

                        // Null or empty details mean the product was not found, which becomes
                        // local code -5. Only the first entry's title is used as the product name.
                        if (productDetails!=null&&productDetails.size()!=0){
                            // Hidden before the purchase UI opens. launchPurchaseFlow shows it
                            // again once a result arrives.
                            hideLoadingDialog();
                            launchPurchaseFlow(productDetails.get(0).getTitle(),orderId);
                        }else {
                            AppLogger.info("--OneStorePurchaseActivity--queryProducts: productDetail is empty!");
                            handleErrorCode(-5);
                        }
                    }

                    @Override
                    public void onError(IapResult result) {
                        AppLogger.error("--OneStorePurchaseActivity--pay：queryProductsAsync onError, " + result.toString());
                        EventReporter.reportQueryProductsError(OneStorePurchaseActivity.this,"pay：queryProductsAsync onError, code = " + result.getCode());
                        handleErrorCode(result.getCode());
                    }

                    /**
                     * 未连接ONE store服务
                     */
                    @Override
                    public void onErrorRemoteException() {
                        AppLogger.error("--OneStorePurchaseActivity--pay：queryProductsAsync onError, 无法连接ONE store服务 ");
                        EventReporter.reportQueryProductsError(OneStorePurchaseActivity.this,"pay：queryProductsAsync onError, 无法连接ONE store服务");
                        handleErrorCode(-21);
                    }

                    /**
                     * 应用状态异常下请求支付
                     */
                    @Override
                    public void onErrorSecurityException() {
                        AppLogger.error("--OneStorePurchaseActivity--pay：queryProductsAsync onError, 应用状态异常下请求支付 ");
                        EventReporter.reportQueryProductsError(OneStorePurchaseActivity.this,"pay：queryProductsAsync onError, 应用状态异常下请求支付");
                        handleErrorCode(-22);
                    }

                    /**
                     * 需要更新ONE store客户端
                     */
                    @Override
                    public void onErrorNeedUpdateException() {
                        AppLogger.error("--OneStorePurchaseActivity--pay：queryProductsAsync onError, 需要更新ONE store客户端");
                        EventReporter.reportQueryProductsError(OneStorePurchaseActivity.this,"pay：queryProductsAsync onError, 需要更新ONE store客户端");
                        handleErrorCode(-23);
                    }
                });
    }




    private void queryPurchases(){
        OneStoreApi.queryPurchasesAsync(purchaseClient, 5,
                OneStorePayManager.IAP_PRODUCT_TYPE, new PurchaseClient.QueryPurchaseListener() {
                    @Override
                    public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {

                        AppLogger.info("--OneStorePurchaseActivity--queryPurchasesAsync onSuccess, "+purchaseDataList);
                        // If several listed purchases share the product id, the loop keeps the
                        // last one; with three matches, the third is consumed.
                        PurchaseData needConsumePurchase = null;

                        if (purchaseDataList!=null&&purchaseDataList.size()!=0){
                            for (PurchaseData pData : purchaseDataList){
                                if (pData.getProductId().equals(productId)) {
                                    needConsumePurchase = pData;
                                }
                            }
                        }

                        // No leftover purchase for this product: continue with a fresh purchase.
                        if (needConsumePurchase == null) {
                               queryProducts();
                        } else {
                            AppLogger.info("--OneStorePurchaseActivity--有未消耗商品, 进行消耗 needConsumePurchase = " + needConsumePurchase);
                            // A leftover purchase is consumed and reported as success in place of
                            // a new purchase. No new flow is launched and Security.verifyPurchase
                            // is not called on this path.
                            EventReporter.reportUnconsumedPurchase(OneStorePurchaseActivity.this,needConsumePurchase.getProductId(),userId);
                            OneStorePayManager.getInstance().consumePurchase(OneStorePurchaseActivity.this, purchaseClient, needConsumePurchase,userId, true,
                                    new OneStorePayManager.ConsumeCallback() {
                                        @Override public void onFailure(int errorId) {
                                            OneStorePurchaseActivity.this.handleErrorCode(errorId);
                                        }

                                        @Override
                                        public void onSuccess(String orderId, PurchaseData data) {
                                            // Same receipt mapping as the verified branch in
                                            // launchPurchaseFlow. The orderId comes from the
                                            // consume callback, not from the field.
                                            PurchaseInfo purchaseInfo = new PurchaseInfo();
                                            if (data!=null){
                                                purchaseInfo.setReceipt(data.getPurchaseData());
                                                purchaseInfo.setReceiptSignature(data.getSignature());
                                            }
                                            onPaySucceeded(orderId,purchaseInfo);
                                        }
                                    });
                        }
                    }

                    @Override public void onError(IapResult iapResult) {
                        AppLogger.error("--OneStorePurchaseActivity--queryPurchasesAsync onError, " + iapResult.toString());
                        EventReporter.reportQueryPurchasesError(OneStorePurchaseActivity.this,"pay：queryPurchasesAsync onError: code = " + iapResult.getCode());
                        // The raw result code is mapped through PayError the same way as in the
                        // other listeners.
                        handleErrorCode(iapResult.getCode());
                    }

                    /**
                     * 未连接ONE store服务
                     */
                    @Override public void onErrorRemoteException() {
                        AppLogger.error("--OneStorePurchaseActivity--queryPurchasesAsync onError, 无法连接ONE store服务");
                        EventReporter.reportQueryPurchasesError(OneStorePurchaseActivity.this,"pay：queryPurchasesAsync onError, 无法连接ONE store服务");
                        handleErrorCode(-21);
                    }

                    /**
                     * 应用状态异常下请求支付
                     */
                    @Override public void onErrorSecurityException() {
                        AppLogger.error("--OneStorePurchaseActivity--queryPurchasesAsync onError, 应用状态异常下请求支付");
                        EventReporter.reportQueryPurchasesError(OneStorePurchaseActivity.this,"pay：queryPurchasesAsync onError, 应用状态异常下请求支付");
                        handleErrorCode(-22);
                    }

                    /**
                     * 需要更新ONE store客户端
                     */
                    @Override public void onErrorNeedUpdateException() {
                        AppLogger.error("--OneStorePurchaseActivity--queryPurchasesAsync onError, 需要更新ONE store客户端 ");
                        EventReporter.reportQueryPurchasesError(OneStorePurchaseActivity.this,"pay：queryPurchasesAsync onError, 需要更新ONE store客户端");
                        handleErrorCode(-23);
                    }
                });
    }


    /**
     * getStringExtra returns null for a missing extra, so an absent product_id leaves productId
     * null. queryPurchases then finds no match and goes on to queryProducts with a null id.
     */
    @Override protected void handleIntent(Intent intent) {
        // Read from the global config rather than the intent. It is needed by initView and by
        // signature verification.
        publicKey = GatewayConfig.getInstance().getOneStorePublicKey();
        orderId = intent.getStringExtra("order_id");
        productId = intent.getStringExtra("product_id");
        userId = intent.getStringExtra("user_id");
    }

    @Override
    protected void releaseResources() {
        // The null check covers the case where initView never created the client.
        if (purchaseClient!=null){
            purchaseClient.terminate();
        }
    }

    @Override
    protected String getActivityName() {
        // Same prefix that every log line in this class starts with.
        return "--OneStorePurchaseActivity--";
    }


    @Override
    protected void initView() {
        // The client is created per activity with the public key that handleIntent loaded.
        purchaseClient = new PurchaseClient(this, publicKey);
        // The dialog stays up through the connect, billing check and queries until queryProducts
        // hides it or the activity finishes.
        showLoadingDialog();
        purchaseClient.connect(
                new PurchaseClient.ServiceConnectionListener() {
                    @Override public void onConnected() {
                        // Every later step runs from inside this callback chain, so no query is
                        // made before the service is connected.
                        checkBillingSupported();
                    }

                    @Override public void onDisconnected() {
                        AppLogger.error("--OneStorePurchaseActivity--service disconnected!");
                        EventReporter.reportServiceError(OneStorePurchaseActivity.this,"oneStore service disconnected!-24");
                        // A disconnect at any time, even in the middle of the flow, reports -24
                        // and finishes the activity.
                        handleErrorCode(-24);
                    }

                    /**
                     * 需要更新ONE store客户端
                     */
                    @Override public void onErrorNeedUpdateException() {
                        AppLogger.error("--OneStorePurchaseActivity--connect onError, 需要更新ONE store客户端!");
                        EventReporter.reportServiceError(OneStorePurchaseActivity.this,"connect onError, 需要更新ONE store客户端!");
                        handleErrorCode(-23);
                    }
                });

    }


    /**
     * this method called when  ActivityResult
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity
     *                   through its setResult().
     * @param resultItent An Intent, which can return result data to caller
     *               (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultItent) {
        // The super call runs first so BaseActivity sees every result before the request-code
        // check.
        super.onActivityResult(requestCode, resultCode, resultItent);
        // Pass on the activity result to the helper for handling
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // For request 1000 with RESULT_OK, the result is handed to the client, which delivers
            // it to the PurchaseFlowListener in launchPurchaseFlow. A false return is only logged,
            // and this method sends no result itself.
            boolean handlePurchaseDataStatus = purchaseClient.handlePurchaseData(resultItent);
            if (!handlePurchaseDataStatus) {
                AppLogger.error("--OneStorePurchaseActivity--onActivityResult handlePurchaseData false ");
            }
        } else {
            // Any other combination is treated as a cancel, whether the request code is not 1000
            // or the result is not RESULT_OK. It is reported with the fixed code "1004" and then
            // sent to the cancel callback.
            AppLogger.error("--OneStorePurchaseActivity--onActivityResult user canceled");
            EventReporter.reportPurchaseResult(this,productId, userId,orderId, "0", "1004");
            onPayCancelled();
        }
    }

    

}
