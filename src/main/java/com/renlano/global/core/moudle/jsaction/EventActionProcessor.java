/*
 * Handles a tracking-event action from JS. The params are parsed as a JsActionBean of JsEventParam
 * and an event name is required. The name and a copy of its info map go to sdkTrackEvent, and JS
 * gets 0/success at once without waiting for tracking.
 */
package com.renlano.global.core.moudle.jsaction;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.GlobalSDKUIPlatform;
import com.renlano.global.core.bean.js_bean.JsActionBean;
import com.renlano.global.core.bean.js_bean.JsEventParam;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;

import java.lang.reflect.Type;
import java.util.HashMap;

public class EventActionProcessor extends BaseActionProcessor<JsEventParam> {

    @Override
    protected String getTag() {
        return "-EventActionProcessor-";
    }

    @Override
    protected void handleAction(Context context, JsEventParam jsEventParam, ResultCallBack callBack) {

        // A null or empty event name ends the action with -1 and no tracking call.
        if (TextUtils.isEmpty(jsEventParam.getEventName())) {
            Logger.w2(getTag() + "eventName is empty");
            callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
            return;
        }

        // The info map is copied into a new HashMap, so the tracker gets its own instance and not
        // the parsed bean's map.
        GlobalSDKUIPlatform.getInstance().sdkTrackEvent(context, jsEventParam.getEventName(), new HashMap<>(jsEventParam.getInfo()));
        callBack.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
    }

    @Override
    protected Type getBeanType() {
        return new TypeToken<JsActionBean<JsEventParam>>(){
        }.getType();
    }
}
