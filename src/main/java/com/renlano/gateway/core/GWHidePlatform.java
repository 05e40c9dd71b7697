package com.renlano.gateway.core;

import android.content.Context;

import com.renlano.gateway.core.IGWSdkAPICallback.ISdkOrderCallback;
import com.renlano.gateway.core.bean.Product;

/**
 * Public entry for order creation and the error-dialog switch; every call is passed straight to
 * the CorePlatform singleton.
 */
public class GWHidePlatform {
    private static GWHidePlatform INSTANCE = new GWHidePlatform();

    private GWHidePlatform() {
    }

    public static GWHidePlatform getInstance() {
        return INSTANCE;
    }

    /**
     * 发送订单
     *
     * @param context       上下文，Activity 或 ApplicationContext
     * @param payType       支付类型
     * @param userId        用户id
     * @param serverId      服务器Id
     * @param roleId        角色id
     * @param OutOrderNo    外部订单号
     * @param attachment    自定义参数
     * @param product       商品类
     * @param callback      订单回调
     */
    public void doSdkOrder( Context context,
                            @PayType int payType,
                            String userId,
                            String serverId,
                            String roleId,
                            String OutOrderNo,
                            String attachment,
                            Product product,
                            ISdkOrderCallback callback){
        // Nothing is checked here; CorePlatform rejects the call with a toast when init has not
        // succeeded, and the callback then gets onOrderFailure.
        CorePlatform.getInstance().doSdkOrder(context,payType,userId,serverId,roleId,OutOrderNo,attachment,product,callback);
    }

    /**
     * 设置是否展示无网络连接弹窗
     * @param isShow   是否展示ErrorDialog
     */
    public void setShowErrorDialog(boolean isShow){
        // Takes effect at once, even before init, because it skips the initialized check.
        CorePlatform.getInstance().setShowErrorDialog(isShow);
    }
}
