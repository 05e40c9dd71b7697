package com.renlano.gateway.core;

import android.app.Activity;
import android.content.Context;

import com.renlano.gateway.core.IGWSdkAPICallback.ISdkConsumeCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkPayCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkSkuDetailsCallback;
import com.renlano.gateway.core.bean.AndroidDeviceInfo;
import com.renlano.gateway.core.bean.param.InitParam;

import java.util.List;

/**
 * Main public facade of the SDK; each method delegates to CorePlatform, which holds the
 * initialized state.
 */
public class GWSdkPlatform {

    /**
     * Result values passed to ISdkConsumeCallback.onConsumeFinish; keep them distinct because
     * callers compare against these constants.
     */
    public final static int CONSUME_FAIL = -1;
    public final static int CONSUME_NO_PURCHASE= 0;
    public final static int CONSUME_SUCCESS = 1;


    private static final GWSdkPlatform INSTANCE = new GWSdkPlatform();

    private GWSdkPlatform() {
    }

    public static GWSdkPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化GW SDK
     *
     * @param activity 当前游戏的activity
     * @param initParam 初始化参数
     */
    public void init(Activity activity, InitParam initParam) {
        // Must run first: every other call except setDebugMode and onDestroy is refused until this
        // succeeds.
        CorePlatform.getInstance().init(activity, initParam);
    }

    /**
     * 获取设备及app信息
     *
     * @param context 上下文，Activity 或 ApplicationContext
     * @return 返回解析好的设备信息
     */
    public AndroidDeviceInfo getGWAndroidDeviceInfo(Context context) {
        return CorePlatform.getInstance().getDeviceInfo(context);
    }

    /**
     * 启动内购
     *
     * @param activity  当前游戏的activity
     * @param orderNo   SDK生成的订单号
     * @param gwKey     SDK生成的关联key
     * @param productId 商品id
     */
    public void doSdkPay(Activity activity,
                         String orderNo,
                         String gwKey,
                         String productId,
                         ISdkPayCallback callback) {
        // CorePlatform names this fourth argument roleId, but the productId value is passed on
        // unchanged.
        CorePlatform.getInstance().doSdkPay(activity, orderNo, gwKey, productId, callback);
    }

    /**
     * 用户登录时调用，检查消耗并提交。
     */
    public void loginSuccessConsume(Context context, String username) {
        // Runs with an empty key, no callback and isSolve false, so no result is reported to the
        // caller.
        CorePlatform.getInstance().loginSuccessConsume(context, username);
    }

    /**
     * 检查消耗并提交，结果通过回调返回。
     */
    public void consumeBeforePay(Context context, String orderId,String purchaseToken, ISdkConsumeCallback sdkConsumeCallback) {
        // Runs with isSolve true; the result comes back only through sdkConsumeCallback, as
        // CONSUME_FAIL if init has not succeeded.
        CorePlatform.getInstance().consumeBeforePay(context, orderId,purchaseToken, sdkConsumeCallback);
    }

    /**
     * 查询商品信息
     *
     * @param productIds 想要查询的商品ids
     * @param inApp      商品查询类型
     * @param callback   回调
     */
    public void getPurchaseProducts(Context context, List<String> productIds, boolean inApp, ISdkSkuDetailsCallback callback) {
        CorePlatform.getInstance().getPurchaseProducts(context, productIds, inApp, callback);
    }

    /**
     * 当Activity生命周期结束调用
     *
     * @param context 上下文，Activity 或 ApplicationContext
     */
    public void onDestroy(Context context) {
        // Releases the pay manager for the current store and drops the stored pay callback.
        CorePlatform.getInstance().onDestroy(context);
    }

    /**
     * 设置是否开启Debug模式
     *
     * @param isDebug 是否开启Debug模式
     */
    public void setDebugMode(boolean isDebug) {
        CorePlatform.getInstance().setDebugMode(isDebug);
    }
}
