/*
 * Declares what each store must do. A store starts with the gateway's InitParam, settles
 * unconsumed purchases after login and before pay, runs a pay for a gateway order, queries product
 * details and takes the host activity's results. Every reply type is one of the gateway SDK's
 * callback interfaces, so a non-gateway store also answers in the gateway's terms.
 */
package com.renlano.global.core.moudle.pay;

import android.app.Activity;
import android.content.Intent;

import com.renlano.gateway.core.IGWSdkAPICallback;
import com.renlano.gateway.core.bean.param.InitParam;

import java.util.List;

/**
 * One store behind PayAssistPlatform: the gateway (Google Play / ONE store), Huawei or Flexion.
 */
public interface PayProvider {

    void init(Activity activity, InitParam param);

    /**
     * After a login: settles the user's purchases left unconsumed, with no callback.
     */
    void loginSuccess(Activity activity, String userId);

    /**
     * Before a pay: settles a purchase of productId left unconsumed; the callback hears 1, 0 or -1.
     */
    void consumeBeforePay(Activity activity, String userId, String productId, IGWSdkAPICallback.ISdkConsumeCallback consumeCallback);

    void pay(Activity activity, String userId, String productId, String gatewayOrderId, String roleId, String serverId, IGWSdkAPICallback.ISdkPayCallback payCallback);

    void queryProducts(Activity activity, List<String> productIds, boolean needUpdateCache, IGWSdkAPICallback.ISdkSkuDetailsCallback queryCallback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
