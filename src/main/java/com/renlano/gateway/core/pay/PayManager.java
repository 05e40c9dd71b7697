/*
 * Contract that each store backend implements, and the only type CorePlatform uses for billing.
 * CorePlatform calls init during SDK init, then doSdkPay, checkConsumeAndSubmit and
 * getPurchaseProducts, each reporting through its callback, and release from onDestroy.
 * NonePayManager is the implementation used when no store is available.
 */
package com.renlano.gateway.core.pay;

import android.app.Activity;
import android.content.Context;

import com.renlano.gateway.core.IGWSdkAPICallback.ISdkConsumeCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkPayCallback;
import com.renlano.gateway.core.IGWSdkAPICallback.ISdkSkuDetailsCallback;

import java.util.List;

public interface PayManager {
    /**
     * 释放资源
     */
    void release();

    /**
     * 启动内购页面
     *
     * @param activity Activity
     * @param orderId  客户端订单id
     * @param gwKey    服务器关联key
     * @param roleId   角色id
     */
    void doSdkPay(Activity activity, String orderId,String gwKey,  String roleId,ISdkPayCallback callback);

    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 校验消赔
     */
    void checkConsumeAndSubmit(Context context, String gwKey,String purchaseToken,  boolean isSolve, ISdkConsumeCallback callback);

    /**
     * 商品查询
     */
    void getPurchaseProducts(Context context, List<String> productIds,boolean isInApp, ISdkSkuDetailsCallback callback);

}
