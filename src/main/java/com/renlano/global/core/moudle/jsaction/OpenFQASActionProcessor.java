/*
 * Opens the AIHelp FAQ screen on a JS request. It passes the role id, role name and server id from
 * a JsElvaParam, and answers 0/success or -1/failure when the open callback fires.
 */
package com.renlano.global.core.moudle.jsaction;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.core.GlobalSDKUIPlatform;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.js_bean.JsActionBean;
import com.renlano.global.core.bean.js_bean.JsElvaParam;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;

import java.lang.reflect.Type;

public class OpenFQASActionProcessor extends BaseActionProcessor<JsElvaParam> {

    @Override
    protected String getTag() {
        return "-OpenFQASActionProcessor-";
    }

    @Override
    protected void handleAction(Context mContext, JsElvaParam jsElvaParam, ResultCallBack callBack) {

        // The context is cast to Activity, so this action must be dispatched with an Activity
        // context, or the cast throws ClassCastException before any answer reaches JS. The answer
        // comes only from the callback below.
        GlobalSDKUIPlatform.getInstance().openAIHelpFAQS((Activity) mContext, jsElvaParam.getRoleId(), jsElvaParam.getRoleName(), jsElvaParam.getServerId(), new IGlobalSdkAPICallback.IOpenAIHelpCallback() {

            @Override
            public void onOpenFail() {
                callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            }

            @Override
            public void onOpenSuccess() {
                callBack.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
            }
        });
    }

    @Override
    protected Type getBeanType() {
        return new TypeToken<JsActionBean<JsElvaParam>>(){
        }.getType();
    }
}
