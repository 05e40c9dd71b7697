/*
 * Forwards the bind answer to the game's IThirdBindCallback, and on success may update the session
 * first.
 */
package com.renlano.global.core.net.callback;

import android.content.Context;

import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;

/**
 * The server's answer to binding a third-party account: a bound session user takes the new
 * third-party list.
 */
public class ThirdBindCallback extends ApiBaseObserver<LoginBean> {

    private final IGlobalSdkAPICallback.IThirdBindCallback mCallback;

    public ThirdBindCallback(Context context, IGlobalSdkAPICallback.IThirdBindCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected String setTag() {
        return "---ThirdBindCallback---";
    }

    @Override
    protected void onSuccess(LoginBean loginBean) {
        // The session's login bean is replaced only when the answer's uid matches the current
        // user. A bind answered for another uid, or with nobody logged in, leaves the session
        // alone but still reports success.
        if (SdkSessionState.getInstance().getUserInfo() != null
                && loginBean.getUid().equals(SdkSessionState.getInstance().getUserInfo().getUid())) {
            SdkSessionState.getInstance().setLoginBean(loginBean);
        }
        mCallback.onBindSuccess(loginBean);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        mCallback.onBindFail(code, errorMsg);
    }
}
