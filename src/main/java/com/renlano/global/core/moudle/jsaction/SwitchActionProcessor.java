/*
 * Switches account on a JS request. It starts the UI account switch, answers JS with 0/success at
 * once, then closes the SDK view through ActivitySdkManager.closeSdk.
 */
package com.renlano.global.core.moudle.jsaction;

import android.content.Context;

import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.GlobalSDKUIPlatform;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;

import java.lang.reflect.Type;

public class SwitchActionProcessor extends BaseActionProcessor<Object> {

    @Override
    protected String getTag() {
        return "---SwitchActionProcessor---";
    }

    @Override
    protected void handleAction(Context mContext, Object unused, ResultCallBack callBack) {

        GlobalSDKUIPlatform.getInstance().uiSwitchAccount(mContext);
        Logger.debug(getTag() + "processAction, onResult call success to js");
        // The answer is sent before closeSdk, so it is delivered before the SDK view is closed.
        callBack.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
        ActivitySdkManager.closeSdk();
    }

    @Override
    protected Type getBeanType() {
        return null;
    }
}
