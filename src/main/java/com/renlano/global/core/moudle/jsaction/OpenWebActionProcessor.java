/*
 * Opens a URL inside the game on a JS request. The JsOpenWebParam url and navigation-bar flag go
 * to openUrlByGame, and JS is told 0/success at once, whatever the open does.
 */
package com.renlano.global.core.moudle.jsaction;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.core.GlobalSDKUIPlatform;
import com.renlano.global.core.bean.js_bean.JsActionBean;
import com.renlano.global.core.bean.js_bean.JsOpenWebParam;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;

import java.lang.reflect.Type;

public class OpenWebActionProcessor extends BaseActionProcessor<JsOpenWebParam> {

    @Override
    protected String getTag() {
        return "-OpenWebActionProcessor-";
    }

    @Override
    protected void handleAction(Context mContext, JsOpenWebParam jsOpenWebParam, ResultCallBack callBack) {

        // Only a flag of exactly 1 shows the navigation bar; 0, 2 or any other value hides it. The
        // context must be an Activity for the cast to succeed.
        GlobalSDKUIPlatform.getInstance().openUrlByGame((Activity) mContext, jsOpenWebParam.getUrl(), jsOpenWebParam.getIsNeedNavigationBar() == 1);
        callBack.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
    }

    @Override
    protected Type getBeanType() {
        return new TypeToken<JsActionBean<JsOpenWebParam>>(){
        }.getType();
    }
}
