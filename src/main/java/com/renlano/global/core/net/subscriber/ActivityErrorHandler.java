/*
 * Observer for the activity host's reply whose only effect is on failure. A network failure moves
 * DomainUtils on to the next activity host, while a server code or bad JSON keeps the current one.
 */
package com.renlano.global.core.net.subscriber;

import android.app.Activity;

import com.renlano.global.base.util.Logger;
import com.renlano.global.core.net.ApiException;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;
import com.renlano.global.core.utils.DomainUtils;

/**
 * Handles the answer of the activity host (ApiClient.requestActivity): a host that does not answer
 * gives way to the next one.
 */
public class ActivityErrorHandler extends ApiBaseObserver<Object> {

    public ActivityErrorHandler(Activity activity) {
        super(activity);
    }

    @Override
    protected String setTag() {
        // The Activity's string form names the log line that ApiBaseObserver writes on error.
        return mContext.toString();
    }

    @Override
    protected void onSuccess(Object o) {
        Logger.d("---ActivityErrorHandler---activity host answers: " + o);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        if (code == ApiException.NETWORK_ERROR) {
            DomainUtils.getActivityNextDomain();
        }
    }
}
