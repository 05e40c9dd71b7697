/*
 * Holds the single internal entry point that GWSdkPlatform and GWHidePlatform forward to. init
 * validates the InitParam, starts analytics and logging, and copies the settings into
 * GatewayConfig. It then initialises the pay manager for the resolved store type and marks the
 * instance ready. Pay, order, consume and product-query calls first pass through checkInitialized,
 * and if init has not succeeded they report failure through their callback. Otherwise they hand
 * off to OrderService for orders, or to the PayManager that PayManagerFactory returns for
 * PayTypeResolver's type. The initialized flag is the only state here, and it gates those five
 * calls.
 */
package com.renlano.gateway.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlano.gateway.core.IGWSdkAPICallback.ISdkConsumeCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkOrderCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkPayCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkSkuDetailsCallback;
import com.renlano.gateway.core.analytics.AnalyticsInitializer;
import com.renlano.gateway.core.bean.AndroidDeviceInfo;
import com.renlano.gateway.core.bean.Product;
import com.renlano.gateway.core.bean.param.InitParam;
import com.renlano.gateway.core.order.OrderCallback;
import com.renlano.gateway.core.order.OrderService;
import com.renlano.gateway.core.pay.PayManagerFactory;
import com.renlano.gateway.core.util.AppLogger;
import com.renlano.gateway.core.util.DeviceInfoHelper;
import com.renlano.gateway.core.util.ErrorDialogHelper;
import com.renlano.gateway.core.util.PayTypeResolver;

import java.util.List;

/**
 * 网关SDK核心平台实现
 * <p>
 * 该类是网关系统内部实现类，拥有gateway平台所有的功能
 * 该类不得外部实例。
 */
public class CorePlatform {
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way in, so both public wrapper classes reach this same object.
     */
    private static final CorePlatform INSTANCE = new CorePlatform();
    /**
     * True only after the latest init passed every check and ran to its end; any rejected init
     * sets it back to false, even after an earlier success.
     */
    private boolean initialized;

    private CorePlatform() {
        initialized = false;
    }

    public static CorePlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Shared gate for the store calls: when init has not succeeded it shows a short toast and logs
     * an error naming methodName, then returns the flag. Reporting to the caller's callback is
     * left to each caller, because each callback type has its own failure method.
     */
    private boolean checkInitialized(Context context, String methodName) {
        if (!initialized) {
            Toast.makeText(context, methodName + "GateWaySdk initialization fail", Toast.LENGTH_SHORT).show();
            AppLogger.error("CorePlatform---" + methodName + "--GateWaySdk initialization fail");
        }
        return initialized;
    }

    /**
     * 初始化GW SDK
     *
     * @param activity Activity
     * @param initParam 初始化参数
     */
    void init(Activity activity,  InitParam initParam) {
        // Checks run in a fixed order (activity and param, deviceId, domain, client log domain,
        // logX domain list) and the first failure stops init. With a null activity no toast can be
        // shown, so that case fails silently.
        if (null == activity || null == initParam) {
            initialized = false;
            if (null != activity) {
                Toast.makeText(activity, "activity or initParam can't be null !", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        //校验参数是否为空
        if (TextUtils.isEmpty(initParam.getDeviceId())) {
            initialized = false;
            Toast.makeText(activity, "GateWaySDk init fail:deviceId can't be null or empty!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(initParam.getDomain())) {
            initialized = false;
            Toast.makeText(activity, "GateWaySDk init fail:GateDomain Url can't be null or empty.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Requires InitParam to carry a Dfga parameter object, since its client log domain and
        // logX domain array are read directly.
        if (TextUtils.isEmpty(initParam.getDfgaParam().getClientLogDomain())) {
            initialized = false;
            Toast.makeText(activity, "GateWaySDk init fail:Dfga client Url can't be null or empty.", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty logX domain array fails init; the array itself must be non-null for the length
        // read.
        if (initParam.getDfgaParam().getLogXDomains().length == 0) {
            initialized = false;
            Toast.makeText(activity, "GateWaySDk init fail:Dfga logx Url can't be null or empty.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Analytics starts before the logger tag and debug flag are set. The validated values are
        // then copied into GatewayConfig so later order and pay code can read them without the
        // InitParam.
        AnalyticsInitializer.initialize(activity, initParam.getAppId(), initParam.getDfgaParam(), initParam.isDebug());
        AppLogger.setTag("SuperPrismGamesGateWay");
        AppLogger.setDebug(initParam.isDebug());
        //存储用户配置到Cache中
        GatewayConfig.getInstance().setDomain(initParam.getDomain());
        GatewayConfig.getInstance().setAppId(initParam.getAppId());
        GatewayConfig.getInstance().setPrivateKey(initParam.getPrivateKey());
        GatewayConfig.getInstance().setDeviceId(initParam.getDeviceId());
        // Only the application context is stored, so the config does not keep the activity itself.
        GatewayConfig.getInstance().setContext(activity.getApplicationContext());
        //初始化支付
        PayManagerFactory.create(PayTypeResolver.resolve(activity)).init(activity);
        // Set only after the pay manager's init returns, so an exception thrown earlier in init
        // leaves the flag as it was.
        initialized = true;
    }


    /**
     * 获取设备及app信息
     *
     * @param context 上下文，Activity 或 ApplicationContext
     * @return 返回解析好的设备信息
     */
    AndroidDeviceInfo getDeviceInfo(Context context) {
        // Not gated by init; works with any context.
        return DeviceInfoHelper.getDeviceInfo(context);
    }


    /**
     * 启动内购
     *
     * @param activity 当前游戏的activity
     * @param orderNo  SDK生成的订单号
     * @param gwKey    SDK生成的关联key
     * @param roleId   用户角色id
     */
    void doSdkPay(Activity activity, String orderNo, String gwKey, String roleId, ISdkPayCallback callback) {
        // An uninitialised call reports -1000 to the pay callback, the same code NonePayManager
        // sends when no store can be used.
        if (!checkInitialized(activity, "doSdkPay")) {
            if (null != callback) callback.onPayFailure(-1000);
            return;
        }
        // The pay manager is looked up again on every call from the context's resolved type rather
        // than kept from init.
        PayManagerFactory.create(PayTypeResolver.resolve(activity)).doSdkPay(activity, orderNo,gwKey, roleId, callback);
    }


    /**
     * 按支付类型创建订单
     *
     * @param context       上下文，Activity 或 ApplicationContext
     * @param payType       支付类型
     * @param userId        用户id
     * @param serverId      服务器Id
     * @param roleId        角色id
     * @param OutOrderNo    外部订单号
     * @param attachment    自定义参数
     * @param product       商品类
     * @param orderCallback 订单回调
     */
    void doSdkOrder(Context context,
                    int payType,
                    String userId,
                    String serverId,
                    String roleId,
                    String OutOrderNo,
                    String attachment,
                    Product product,
                    ISdkOrderCallback orderCallback){
        // Failure here is reported as a message string, unlike pay and query, which get -1000.
        if(!checkInitialized(context, "doSdkOrder")){
            if (null != orderCallback) orderCallback.onOrderFailure("GateWaySdk initialization fail");
            return;
        }

        // payType is the caller's value and does not go through PayTypeResolver. Example: payType
        // 1 creates a ONE store order, while 2 falls to default and the callback gets "don't
        // support payType: 2".
        switch (payType){
            case PayType.GOOGLE:
                // Both branches wrap the caller's callback in an OrderCallback that logs the
                // outcome and forwards the result string or error message unchanged. If
                // orderCallback is null, only the log remains.
                OrderService.createGoogleOrder(context,userId,serverId,roleId,OutOrderNo,attachment,product,new OrderCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        AppLogger.info("CorePlatform---createGoogleOrder onSuccess, result is: " + result);
                        if (null != orderCallback) {
                            orderCallback.onOrderSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        AppLogger.error("CorePlatform---createGoogleOrder onFailure: " + errMsg);
                        if (null != orderCallback) {
                            orderCallback.onOrderFailure(errMsg);
                        }
                    }
                });

                break;
            case PayType.ONE_STORE:
                // The ONE store request takes no attachment, so that argument is dropped on this
                // path.
                OrderService.createOneStoreOrder(context,userId,serverId,roleId,OutOrderNo,product, new OrderCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        AppLogger.info("CorePlatform---createOneStoreOrder onSuccess, result is: " + result);
                        if (null != orderCallback) {
                            orderCallback.onOrderSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        AppLogger.error("CorePlatform---createOneStoreOrder onFailure: " + errMsg);
                        if (null != orderCallback) {
                            orderCallback.onOrderFailure(errMsg);
                        }
                    }
                });
                break;

            default:
                AppLogger.error("CorePlatform---doSDKOrder don't support payType：" + payType);
                if (null != orderCallback) orderCallback.onOrderFailure("don't support payType: " + payType);
                break;
        }
    }

    /**
     * 用户登录时调用，检查消耗并提交。
     */
    void loginSuccessConsume(Context context, String username) {
        // Without init this returns after the toast and log alone, since there is no callback to
        // notify.
        if (!checkInitialized(context, "loginSuccessConsume")) return;
        AppLogger.info("CorePlatform---loginSuccessConsume");
        // Passes an empty gwKey, the username in the purchaseToken position, isSolve false and a
        // null callback, so the outcome is never reported back.
        PayManagerFactory.create(PayTypeResolver.resolve(context)).checkConsumeAndSubmit(context, "", username, false, null);
    }

    /**
     * 检查消耗并提交，结果通过回调返回。
     */
    void consumeBeforePay(Context context, String gwKey,String purchaseToken ,ISdkConsumeCallback sdkConsumeCallback) {
        // When init has not succeeded, the consume callback gets GWSdkPlatform.CONSUME_FAIL.
        if (!checkInitialized(context, "consumeBeforePay")) {
            if (null != sdkConsumeCallback) sdkConsumeCallback.onConsumeFinish(GWSdkPlatform.CONSUME_FAIL);
            return;
        }
        AppLogger.info("CorePlatform---consume before pay!");
        // Same store call as at login, but with isSolve true and the caller's key, token and
        // callback.
        PayManagerFactory.create(PayTypeResolver.resolve(context)).checkConsumeAndSubmit(context, gwKey,purchaseToken, true, sdkConsumeCallback);
    }


    /**
     * 查询商品信息
     *
     * @param productIds 想要查询的商品ids
     * @param inApp      商品查询类型
     * @param callback   回调
     */
    void getPurchaseProducts(Context context, List<String> productIds, boolean inApp, ISdkSkuDetailsCallback callback) {
        // An uninitialised query reports -1000 through onQueryFailure.
        if (!checkInitialized(context, "getPurchaseProducts")) {
            if (null != callback) callback.onQueryFailure(-1000);
            return;
        }
        PayManagerFactory.create(PayTypeResolver.resolve(context)).getPurchaseProducts(context, productIds, inApp, callback);
    }

    /**
     * 设置是否开启Debug模式
     *
     * @param isDebug 是否开启Debug模式
     */
    void setDebugMode(boolean isDebug) {
        AppLogger.setDebug(isDebug);
    }

    /**
     * 当Activity生命周期结束调用
     *
     * @param context 上下文，Activity 或 ApplicationContext
     */
    void onDestroy(Context context) {
        // Not gated by init: release runs on whichever manager the context resolves to, then the
        // pay callback stored in GatewayConfig is dropped while the other settings stay set.
        PayManagerFactory.create(PayTypeResolver.resolve(context)).release();
        GatewayConfig.getInstance().clearPayCallback();
    }

    /**
     * 设置是否展示无网络连接弹窗
     * @param isShow   是否展示ErrorDialog
     */
    void setShowErrorDialog(boolean isShow){
        ErrorDialogHelper.setEnabled(isShow);
    }
}
