/*
 * Defines the one entry point every JS action handler implements: it takes the raw params string
 * and answers through the ResultCallBack. DEFAULT passes the params to the activity-detail
 * callback in SdkSessionState when one is registered.
 */
package com.renlano.global.core.moudle.jsaction;

import android.content.Context;

import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;

public interface ActionProcessor {

    void processAction(Context context, String params, ResultCallBack callBack);

    ActionProcessor DEFAULT = (context, params, callBack) -> {

        IGlobalSdkAPICallback.IGetActivityDetailCallback detailCallback = SdkSessionState.getInstance().getActivityDetailCallback();

        if(detailCallback != null){

            Logger.debug("IProcessor Default processAction : detailCallback.onJsAction");
            detailCallback.onJsAction(params);
        }
        // The answer follows the lookup above: 0/success when a detail callback existed, otherwise
        // -1/failure with nothing forwarded.
        callBack.onResult(ActivitySdkManager.createJsResultJson(detailCallback != null ? 0 : -1, detailCallback != null ? "success" : "failure"));
    };
}
