/*
 * Logs the registration outcome and nothing else, so no session state changes and the caller is
 * never told the result.
 */
package com.renlano.global.core.net.observer;

import android.content.Context;

import com.renlano.global.base.util.Logger;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;

/**
 * The default observer of a push registration: the result is only logged.
 */
public class PushRegisterObserver extends ApiBaseObserver<Object> {

    public PushRegisterObserver(Context context) {
        super(context);
    }

    @Override
    protected String setTag() {
        // The tag is the Context's toString, not a fixed string like the callbacks use.
        return mContext.toString();
    }

    @Override
    protected void onSuccess(Object o) {
        Logger.d("---PushRegisterObserver---registerPush onSuccess");
    }

    @Override
    protected void onError(int code, String errorMsg) {
        Logger.w("---PushRegisterObserver---registerPush code:" + code + " errorMsg:" + errorMsg);
    }
}
