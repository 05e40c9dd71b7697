/*
 * Opens the user center from JS through the SDK view and passes the outcome back. onOpenFail
 * answers -1/failure and onOpenSuccess answers 0/success, so the JS answer waits for the UI
 * callback. No params are read. showUserCenter does nothing but call ActivitySdkManager.closeSdk.
 */
package com.renlano.global.core.moudle.jsaction;

import android.content.Context;

import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.GlobalSDKUIPlatform;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;

import java.lang.reflect.Type;

public class OpenCenterActionProcessor extends BaseActionProcessor<Object> {

    @Override
    protected String getTag() {
        return "---OpenCenterActionProcessor---";
    }

    @Override
    protected void handleAction(Context mContext, Object unused, ResultCallBack callBack) {

        // The context is passed on as given, with no cast to Activity.
        GlobalSDKUIPlatform.getInstance().openUserCenterBySdkView(mContext, new IGlobalSdkAPICallback.IOpenUserCenterCallback() {

            @Override
            public void onOpenFail() {
                Logger.w2(getTag() + "processAction onOpenFail");
                callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            }

            @Override
            public void onOpenSuccess() {
                Logger.debug(getTag() + "processAction onOpenSuccess");
                callBack.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
            }
        });
    }

    @Override
    protected Type getBeanType() {
        return null;
    }

    public static void showUserCenter() {
        ActivitySdkManager.closeSdk();
    }
}
