/*
 * Runs in-app purchases through one of three payment providers, chosen on every call by
 * getPlatform from the app channel and from which provider classes are present. A purchase runs as
 * a chain of asynchronous callbacks. pay sets the static paying flag and asks the provider to
 * consume before paying. onConsumeResult then reports success, reports failure, or starts a fresh
 * purchase: query the product, create a server order, launch the provider payment, and confirm the
 * order with the server. The caller's pay callback is stored in SdkSessionState and read back by
 * notifyPaySuccess, notifyPayFail and notifyPayCancel. These three are the only places that clear
 * paying.
 */
package com.renlano.global.core.assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renlano.gateway.core.GWSdkPlatform;
import com.renlano.gateway.core.IGWSdkAPICallback;
import com.renlano.gateway.core.bean.AndroidDeviceInfo;
import com.renlano.gateway.core.bean.Product;
import com.renlano.gateway.core.bean.PurchaseInfo;
import com.renlano.gateway.core.bean.param.InitParam;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.net.callback.ApiResultCallback;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.app.AppUtil;
import com.renlano.global.core.bean.ConfirmOrderBean;
import com.renlano.global.core.bean.CreateOrderBean;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.pay.PayError;
import com.renlano.global.core.moudle.pay.PayProvider;
import com.renlano.global.core.moudle.flexion.FlexionPayImpl;
import com.renlano.global.core.moudle.gateway.GatewayPayChannel;
import com.renlano.global.core.moudle.huawei.HuaweiPayManager;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;
import com.renlano.global.core.net.observer.ui.ApiCallback;
import com.renlano.global.core.utils.ConvertUtil;
import com.renlano.global.core.utils.DialogHelper;
import com.renlano.global.core.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付
 */
public class PayAssistPlatform {

    // 是否正在支付中
    private static boolean paying = false;

    /**
     * 获取设备信息
     * @param activity 上下文
     * @return 设备信息对象
     */
    public static AndroidDeviceInfo getDeviceInfo(Activity activity){
      // Goes straight to the gateway SDK singleton rather than through getPlatform, so device info
      // comes from the gateway whichever channel is active.
      return   GWSdkPlatform.getInstance().getGWAndroidDeviceInfo(activity);
    }

    /**
     * 页面结果回调
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        // Forwards to the provider that getPlatform selects now. For other channels that is a
        // newly built GatewayPayChannel on each call.
        getPlatform().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void init(Activity activity, InitParam initParam) {
        getPlatform().init(activity, initParam);
    }

    /**
     * 消耗商品
     */
    public static void consumeProduct(Activity activity, String userId){
        // Passes the user id to the selected provider's loginSuccess hook.
        getPlatform().loginSuccess(activity, userId);
    }

    /**
     * 查询商品信息
     */
    public static void queryProducts(Activity activity, List<String> productCodeList, boolean needUpdateCache,
                                             IGlobalSdkAPICallback.IGetProductsCallback callback){
        // Adapts the provider's SKU callback to the game-facing one. The failure code is dropped,
        // so the caller only learns that the query failed.
        IGWSdkAPICallback.ISdkSkuDetailsCallback iSkuDetailsCallback = new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQuerySuccess(List<Product> skuProducts) {
                callback.onQuerySuccess(skuProducts);
            }

            @Override
            public void onQueryFailure(int code) {
                callback.onQueryFail();
            }


        };
        getPlatform().queryProducts(activity,productCodeList,needUpdateCache,iSkuDetailsCallback);
    }



    /**
     * 支付
     */
    public static void pay(Context context, String productId, String productCode, String roleId, String serverId, String callbackUrl, String notifyUrl,final IGlobalSdkAPICallback.IPayCallback iPayCallback, boolean isAutoConsume) {

        Logger.debug("---PayAssistPlatform---开始支付productId: " + productId);

        // The callback is stored before the login and paying checks, so even a rejected call
        // replaces the callback that a payment already in progress will report to.
        SdkSessionState.getInstance().setPayCallback(iPayCallback);
        UserInfo loginUserInfo = SdkSessionState.getInstance().getUserInfo();
        // When no user is logged in, nothing is reported to the callback; the call only logs and
        // returns.
        if (loginUserInfo == null) {
            Logger.error("---PayAssistPlatform---支付失败（用户未登录）");
            return;
        }
        // A second pay while one is in progress is ignored without any callback. paying stays true
        // until one of the notify methods runs.
        if (paying) {
            Logger.debug("---PayAssistPlatform---正在支付中......");
            return;
        }
        paying = true;
        /*在支付之前，先消耗一次商品*/
        final IGWSdkAPICallback.ISdkConsumeCallback iSdkConsumeCallback = result -> onConsumeResult(productId,context,productCode,roleId,serverId,callbackUrl,notifyUrl,isAutoConsume,result);
        // The Context is cast to Activity, so callers must pass an Activity. All order parameters
        // are captured in the lambda and handed on to onConsumeResult.
        getPlatform().consumeBeforePay((Activity) context,loginUserInfo.getUid(),productId, iSdkConsumeCallback);
    }

    /**
     * 查询商品信息后创建订单
     */
    private static void addCashAfterQuery(Context context, String productCode, String roleId, String serverId, String callbackUrl, String notifyUrl, boolean isAutoConsume,List<String> productIdList){
        // Handles the product lookup that precedes order creation. A non-empty result leads to
        // createOrder; anything else ends the purchase as a failure.
        final IGWSdkAPICallback.ISdkSkuDetailsCallback iSkuDetailsCallback = new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQuerySuccess(List<Product> skuProducts) {
                // A null or empty product list ends the purchase with code 401.
                if (skuProducts == null || skuProducts.isEmpty()) {
                    notifyPayFail(401, "error related to Google Play");
                    Logger.error("---PayAssistPlatform---gameAddCash:QueryProducts is null or empty");
                    return;
                }
                // Only the first product is used; the query list holds the single product id built
                // in onConsumeResult.
                Product product = skuProducts.get(0);
                createOrder(context, productCode, roleId, serverId, callbackUrl, product, notifyUrl, isAutoConsume);
            }

            @Override
            public void onQueryFailure(int code) {
                // The provider code is mapped to a PayError. The failure reaches the game only
                // after the user confirms the error dialog, so paying stays set until then.
                PayError payError = PayError.fromCode(context, code);
                Logger.error("---PayAssistPlatform-----gameAddCash--onQueryFailure; code = " + payError.code + ", errorMsg = " + payError.errorMsg);
                DialogHelper.showErrorDialog(context, payError.code, payError.errorMsg, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        notifyPayFail(payError.code, payError.errorMsg);
                    }
                });
            }


        };
        // needUpdateCache is forced to true so the price and currency sent to the server come from
        // a fresh query.
        getPlatform().queryProducts((Activity) context, productIdList,true,iSkuDetailsCallback);
    }


    /**
     * Branches on the consume result. 1 reports success without a new purchase, -1 fails with code
     * 402, and 0 starts a new purchase for this product. Any other value does nothing, which
     * leaves paying set.
     */
    private static void onConsumeResult(String productId, Context context, String productCode, String roleId, String serverId, String callbackUrl, String notifyUrl, boolean isAutoConsume, int result) {
        //成功直接回调支付成功
        if (result == 1) {
            Logger.debug("---PayAssistPlatform---consumeBeforePay is success.");
            notifyPaySuccess();
            // 失败直接回调失败
        } else if (result == -1) {
            notifyPayFail(402, "gateway confirm fail");
            // 进入下一步——查询商品、下单支付
        } else if (result == 0) {
            ArrayList<String> productIdList = new ArrayList<>();
            productIdList.add(productId);
            Logger.error("iSdkConsumeCallback");
            addCashAfterQuery(context,productCode,roleId,serverId,callbackUrl,notifyUrl,isAutoConsume,productIdList);
        }
    }

    /**
     * Clears paying first so the game may start another purchase from inside onPayFail.
     */
    private static void notifyPayFail(int errorCode, String errMsg) {
        paying = false;
        if (SdkSessionState.getInstance().getPayCallback() != null) {
            SdkSessionState.getInstance().getPayCallback().onPayFail(errorCode, errMsg);
        }
    }


    /**
     * Launches the provider payment for a created gateway order. The user info is read here and
     * relies on the login checked in pay.
     */
    private static void doPay(Activity activity, String productId, String gatewayOrderId, String productCode, String roleId, String serverId) {
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        IGWSdkAPICallback.ISdkPayCallback iSdkPayCallback = new IGWSdkAPICallback.ISdkPayCallback() {
            @Override
            public void onPaySuccess(String orderId, PurchaseInfo purchaseInfo) {
                Logger.debug("---PayAssistPlatform---支付成功" + orderId);
                // Success is reported to the game before the server confirmation. The confirm
                // result only logs errors or records analytics and never reaches the pay callback.
                notifyPaySuccess();
                long timestamp = ConvertUtil.getTimestamp();
                // Sends the receipt and receipt signature from the provider's PurchaseInfo,
                // together with a timestamp from ConvertUtil and the user's token.
                ApiClient.confirmOrder(activity, timestamp, userInfo.getUid(), productCode, roleId, serverId, orderId, userInfo.getToken(), purchaseInfo.getReceiptSignature(), purchaseInfo.getReceipt(), new ApiCallback<ConfirmOrderBean>(activity) {
                    @Override
                    protected void onSuccess(ConfirmOrderBean confirmOrderBean) {
                        onOrderConfirmed(confirmOrderBean);
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {
                        Logger.error("---UIObserver---   confirmOrder--\tcode:" + code + "\terrorMsg:" + errorMsg);
                    }

                    @Override
                    protected String setTag() {
                        return mContext.toString();
                    }

                    protected void onOrderConfirmed(ConfirmOrderBean confirmOrderBean) {
                        recordConfirmedOrder(confirmOrderBean,roleId, serverId);
                    }

                });
            }
            @Override
            public void onPayFailure(int errorCode) {
                // As with query failures, the pay-fail callback fires only when the user dismisses
                // the error dialog.
                PayError payError = PayError.fromCode(activity, errorCode);
                Logger.error("---PayAssistPlatform---支付失败 code = " + payError.code + " errorMsg = " + payError.errorMsg);
                DialogHelper.showErrorDialog(activity, payError.code, payError.errorMsg, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        notifyPayFail(payError.code,payError.errorMsg);
                    }
                });
            }
            @Override
            public void onPayCancel() {
                // Cancels go straight to the game with no dialog.
                notifyPayCancel();
                Logger.debug("---PayAssistPlatform---支付取消");
            }

        };

        // The gateway order id from createOrder is passed on so the provider purchase can be tied
        // to the server order.
        getPlatform().pay(activity, userInfo.getUid(), productId, gatewayOrderId, roleId,serverId, iSdkPayCallback);
    }

    /**
     * Each flag equal to 1 adds its own analytics records. For example, firstConfirm=1, addAfLog=0
     * and addFacebookLog=1 log the purchase, the Facebook purchase and the Facebook revenue, but
     * no AppsFlyer revenue.
     */
    private static void recordConfirmedOrder(ConfirmOrderBean confirmBean, String roleId, String serverId) {
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        // Nothing is recorded if the server sent no body or the user has logged out meanwhile.
        if(confirmBean == null || userInfo == null){
            return;
        }
        //首次确认时记录购买
        if(confirmBean.getFirstConfirm() == 1) {
            EventRecorder.getInstance().logPurchase(userInfo.getUid(),roleId,serverId);
            // The Facebook purchase event reuses the Facebook log currency from the confirm
            // response.
            EventRecorder.getInstance().logFacebookPurchase(userInfo.getUid(), roleId, serverId, confirmBean.getProductId(), confirmBean.getFacebookLogCurrency());
        }
        //按需记录AF流水
        if(confirmBean.getAddAfLog() == 1){
            EventRecorder.getInstance().logAppsFlyerRevenue(userInfo.getUid(),roleId,serverId, confirmBean.getAfLogAmount(),confirmBean.getAfLogCurrency());
        }
        //按需记录Facebook流水
        if(confirmBean.getAddFacebookLog() == 1){
            EventRecorder.getInstance().logFacebookRevenue(userInfo.getUid(),roleId,serverId, confirmBean.getFacebookLogAmount(),confirmBean.getFacebookLogCurrency());
        }
    }


    /**
     * Reports an order-creation error. Only code -1 also shows a toast.
     */
    private static void notifyFailWithHint(Context context, int errorCode, String errMsg) {
        if (errorCode == -1) {
            // The hint text is looked up in a Context localized to the game language rather than
            // the device language.
            ToastUtil.show(ResourceUtil.getString(LanguageUtil.applyLocale(context, LanguageUtil.getGameLanguage(context)), "global_lib_warm_prompt_hint"));
        }
        notifyPayFail(errorCode, errMsg);
    }


    /**
     * Creates the server order for the queried product, then calls doPay with the returned gateway
     * order id. The endpoint depends on the channel and the configured pay channel.
     */
    private static void createOrder(final Context context, final String productCode, final String roleId, final String serverId, final String callbackUrl,final Product product,String notifyUrl, boolean isAutoConsume) {
        ApiResultCallback<CreateOrderBean> apiResultCallback;
        // isAutoConsume only chooses the callback base class, ApiCallback or ApiBaseObserver. Both
        // variants handle success and error the same way.
        if (isAutoConsume) {
            apiResultCallback = new ApiCallback<CreateOrderBean>(context) {
                @Override
                protected String setTag() {
                    return context.toString();
                }

                protected void onOrderCreated(CreateOrderBean createOrderBean) {
                    String gatewayOrderId = createOrderBean.getGatewayOrderId();
                    doPay((Activity) context,product.getProductId(), gatewayOrderId, productCode, roleId, serverId);
                }

                @Override
                protected void onSuccess(CreateOrderBean createOrderBean) {
                    onOrderCreated(createOrderBean);
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    notifyFailWithHint(context, code, errorMsg);
                }
            };
        } else {
            apiResultCallback = new ApiBaseObserver<CreateOrderBean>(context) {
                @Override
                protected String setTag() {
                    return context.toString();
                }

                protected void onOrderCreated(CreateOrderBean createOrderBean) {
                    String gatewayOrderId = createOrderBean.getGatewayOrderId();
                    doPay((Activity) context,product.getProductId(), gatewayOrderId, productCode, roleId, serverId);
                }

                @Override
                protected void onSuccess(CreateOrderBean createOrderBean) {
                    onOrderCreated(createOrderBean);
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    notifyFailWithHint(context, code, errorMsg);
                }
            };
        }
        // Reads the user again because this runs asynchronously after consume and query. It
        // assumes the user is still logged in.
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        //华为渠道下单
        if(AppUtil.isHuaweiChannel(context)) {


            // Price, currency, product id and title all come from the provider's product, not from
            // the caller.
            ApiClient.createHuaweiOrder(context, userInfo.getUid(),
                    productCode, roleId, serverId, callbackUrl,
                    product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(),
                    userInfo.getToken(), notifyUrl, apiResultCallback);
            //flexion渠道下单
        }else if(AppUtil.isFlexionChannel(context)){
            ApiClient.createFlexionOrder(context, userInfo.getUid(),
                    productCode, roleId, serverId, callbackUrl,
                    product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(),
                    userInfo.getToken(), notifyUrl, apiResultCallback);
            //其他渠道按支付通道下单
        }else {
            // Pay channel 0 uses the standard order endpoint and 1 the channel order endpoint. Any
            // other value sends no request, so no callback fires and paying stays set.
            if(AppUtil.getPayChannel(context) == 0) {
                ApiClient.createOrder(context, userInfo.getUid(),
                        productCode, roleId, serverId, callbackUrl,
                        product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(),
                        userInfo.getToken(), notifyUrl, apiResultCallback);
            }else {
                if(AppUtil.getPayChannel(context) == 1) {
                    ApiClient.createChannelOrder(context, userInfo.getUid(),
                            productCode, roleId, serverId, callbackUrl,
                            product.getPrice(), product.getCurrency(), product.getProductId(), product.getTitle(),
                            userInfo.getToken(), notifyUrl, apiResultCallback);
                }
            }
        }
    }

    /**
     * 获取支付的实例
     */
    private static PayProvider getPlatform(){
        //如果是华为AppGallery
        if(AppUtil.isHuaweiChannel(AppContext.getContext())) {
            // Loading the HMS IAP class checks that the Huawei SDK is bundled. If it is missing,
            // the exception is printed and selection falls through to the Flexion check and then
            // the gateway.
            try {
                Class.forName("com.huawei.hms.iap.Iap");
               return HuaweiPayManager.getInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        //如果是flexion
        if(AppUtil.isFlexionChannel(AppContext.getContext())){
            try {
                // Same presence check for the Flexion SDK class before using its provider.
                Class.forName("com.solsalor.sdk.Flexion");
               return FlexionPayImpl.getInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // This fallback builds a new GatewayPayChannel on every call rather than reusing one.
        return new GatewayPayChannel();
    }

    /**
     * Like the other notify methods, clears paying before calling the game, and skips the call if
     * no callback was stored.
     */
    private static void notifyPayCancel() {
        paying = false;
        if (SdkSessionState.getInstance().getPayCallback() != null) {
            SdkSessionState.getInstance().getPayCallback().onPayCancel();
        }
    }


    /**
     * Reached both from a successful consume-before-pay and from the provider's onPaySuccess.
     */
    private static void notifyPaySuccess() {
        paying = false;
        if (SdkSessionState.getInstance().getPayCallback() != null) {
            SdkSessionState.getInstance().getPayCallback().onPaySuccess();
        }
    }
}
