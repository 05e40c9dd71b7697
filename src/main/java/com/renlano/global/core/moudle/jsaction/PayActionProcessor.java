/*
 * Starts an in-game purchase requested by JS. The JsPayParamBean supplies the product, order, role
 * and service ids, a success URL and extra info, and these go unchanged to gameAddCash. The
 * IPayCallback turns the three outcomes into JS codes: cancel -2, failure -1 and success 0. Each
 * result is logged before it is sent.
 */
package com.renlano.global.core.moudle.jsaction;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.GlobalSDKGamePlatform;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.js_bean.JsActionBean;
import com.renlano.global.core.bean.js_bean.JsPayParamBean;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;

import java.lang.reflect.Type;

public class PayActionProcessor extends BaseActionProcessor<JsPayParamBean> {

    @Override
    protected String getTag() {
        return "--PayActionProcessor--";
    }

    @Override
    protected void handleAction(Context context, JsPayParamBean jsPayParamBean, ResultCallBack callBack) {

        // The JS answer waits for the pay callback; nothing is sent from handleAction itself.
        GlobalSDKGamePlatform.getInstance().gameAddCash(
                context,
                jsPayParamBean.getProductId(),
                jsPayParamBean.getOrderId(),
                jsPayParamBean.getRoleId(),
                jsPayParamBean.getServiceId(),
                jsPayParamBean.getPaySuccessUrl(),
                jsPayParamBean.getExtraInfo(),
                new IGlobalSdkAPICallback.IPayCallback() {

                    @Override
                    public void onPayCancel() {

                        // The code -2 lets JS tell a user cancel apart from a failure.
                        String result = ActivitySdkManager.createJsResultJson(-2, "cancel");
                        Logger.debug(getTag() + "pay result " + result);
                        callBack.onResult(result);
                    }

                    @Override
                    public void onPayFail(int code, String msg) {

                        // The platform's failure code and message are dropped: whatever onPayFail
                        // receives, JS always sees -1/failure.
                        String result = ActivitySdkManager.createJsResultJson(-1, "failure");
                        Logger.debug(getTag() + "pay result " + result);
                        callBack.onResult(result);
                    }

                    @Override
                    public void onPaySuccess() {

                        String result = ActivitySdkManager.createJsResultJson(0, "success");
                        Logger.debug(getTag() + "pay result " + result);
                        callBack.onResult(result);
                    }
                }
        );
    }

    @Override
    protected Type getBeanType() {
        return new TypeToken<JsActionBean<JsPayParamBean>>() {
        }.getType();
    }
}
