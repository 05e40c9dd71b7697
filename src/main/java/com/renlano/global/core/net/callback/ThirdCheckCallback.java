/*
 * Only relays the check: a LoginBean goes to onCheckSuccess and any code and message go to
 * onCheckFail, with no session state touched.
 */
package com.renlano.global.core.net.callback;

import android.content.Context;

import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;

/**
 * The server's answer whether the third-party account already has a user.
 */
public class ThirdCheckCallback extends ApiBaseObserver<LoginBean> {

    private final IGlobalSdkAPICallback.ICheckThirdUserCallback mCallback;

    public ThirdCheckCallback(Context context, IGlobalSdkAPICallback.ICheckThirdUserCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected String setTag() {
        return "---ThirdCheckCallback---";
    }

    @Override
    protected void onSuccess(LoginBean loginBean) {
        // The bean is passed on exactly as received; what to do with an already bound user is left
        // to the caller.
        mCallback.onCheckSuccess(loginBean);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        mCallback.onCheckFail(code, errorMsg);
    }
}
