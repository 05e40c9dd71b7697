/*
 * Starts account binding and defers the JS answer. handleAction keeps the callback in a static
 * field, and completeBind later reports 0/success to it.
 */
package com.renlano.global.core.moudle.jsaction;

import android.content.Context;

import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.core.business.AccountBinder;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;

import java.lang.reflect.Type;

public class BindActionProcessor extends BaseActionProcessor<Object> {

    @Override
    protected String getTag() {
        return "---BindActionProcessor---";
    }

    @Override
    protected void handleAction(Context mContext, Object unused, ResultCallBack callBack) {

        pendingCallback = callBack;
        AccountBinder.startBind(mContext);
    }

    @Override
    protected Type getBeanType() {
        return null;
    }

    private static ResultCallBack pendingCallback;

    public static void completeBind() {

        if (pendingCallback != null) {
            pendingCallback.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
            // Clearing the field makes any further completeBind call a no-op, so the stored
            // callback is answered at most once.
            pendingCallback = null;
        }
    }
}
