/*
 * Adapts the PayProvider contract to the gateway SDK by forwarding each call to the shared
 * GWSdkPlatform instance, and keeps no state of its own. Initialisation, the post-login consume,
 * the pre-pay consume, the purchase and the product query each map to one platform call. Activity
 * results are accepted but not acted on here.
 */
package com.renlano.global.core.moudle.gateway;

import android.app.Activity;
import android.content.Intent;

import com.renlano.gateway.core.GWSdkPlatform;
import com.renlano.gateway.core.IGWSdkAPICallback;
import com.renlano.gateway.core.bean.param.InitParam;
import com.renlano.global.core.moudle.pay.PayProvider;

import java.util.List;

public class GatewayPayChannel implements PayProvider {
    @Override
    public void init(Activity activity, InitParam param) {
        GWSdkPlatform.getInstance().init(activity, param);
    }

    @Override
    public void loginSuccess(Activity activity, String userId) {
        GWSdkPlatform.getInstance().loginSuccessConsume(activity, userId);
    }

    @Override
    public void consumeBeforePay(Activity activity, String userId, String productId, IGWSdkAPICallback.ISdkConsumeCallback consumeCallback) {
        // The platform call takes the product ID before the user ID, the reverse of this method's
        // parameter order.
        GWSdkPlatform.getInstance().consumeBeforePay(activity, productId, userId, consumeCallback);
    }

    @Override
    public void pay(Activity activity, String userId, String productId, String gatewayOrderId, String roleId, String serverId, IGWSdkAPICallback.ISdkPayCallback payCallback) {
        // Only the product, user and gateway order IDs reach the platform; roleId and serverId are
        // not passed on.
        GWSdkPlatform.getInstance().doSdkPay(activity, productId, userId, gatewayOrderId, payCallback);
    }

    @Override
    public void queryProducts(Activity activity, List<String> productIds, boolean hasSubs, IGWSdkAPICallback.ISdkSkuDetailsCallback queryCallback) {
        GWSdkPlatform.getInstance().getPurchaseProducts(activity, productIds, true, queryCallback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
