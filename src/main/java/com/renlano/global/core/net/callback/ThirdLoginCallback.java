/*
 * Records each login outcome through the event recorder. A successful LoginBean then goes to
 * LoginAssistPlatform.handleLogin; a failure goes to the session's login callback together with
 * the session id.
 */
package com.renlano.global.core.net.callback;

import android.content.Context;

import com.renlano.global.core.assist.LoginAssistPlatform;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;
import com.renlano.global.core.utils.ConvertUtil;

/**
 * The server's answer to a login (third-party, and the game's guest and token logins): the user's
 * login is completed, a failure goes to the game's login callback.
 */
public class ThirdLoginCallback extends ApiBaseObserver<LoginBean> {

    private final int mLoginType;

    public ThirdLoginCallback(Context context, int loginType) {
        super(context);
        mLoginType = loginType;
    }

    @Override
    protected String setTag() {
        return "---ThirdLoginCallback---";
    }

    @Override
    protected void onSuccess(LoginBean loginBean) {
        // The success record names the login type from the answer, while the failure record uses
        // the type given to the constructor, because a failure has no bean.
        EventRecorder.getEventRecorder().recordSuccess(ConvertUtil.toLoginTypeName(loginBean.getLoginType()), loginBean.getUid(), "user");
        LoginAssistPlatform.handleLogin(mContext, loginBean);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        EventRecorder.getEventRecorder().recordFailure(ConvertUtil.toLoginTypeName(mLoginType), "user", code + ":" + errorMsg);
        // With no login callback registered, the failure is only recorded.
        if (SdkSessionState.getInstance().getLoginCallback() != null) {
            SdkSessionState.getInstance().getLoginCallback().onLoginFail(code, errorMsg, SdkSessionState.getInstance().getSessionId());
        }
    }
}
