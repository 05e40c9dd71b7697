/*
 * On a successful logout it removes the session user's saved account from AccountDbManager, clears
 * the session user and reports the uid. On failure it leaves both untouched and only reports the
 * code and message.
 */
package com.renlano.global.core.net.observer;

import android.content.Context;

import com.renlano.global.base.util.Logger;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.db.AccountDbManager;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;

/**
 * The logout answer: on success the session user and its saved account go, and the game hears
 * onLogoutSuccess with the uid; a failure reaches onLogoutFail.
 */
public class LogoutObserver extends ApiBaseObserver<Object> {

    public LogoutObserver(Context context) {
        super(context);
    }

    @Override
    protected String setTag() {
        // The tag is the Context's toString rather than a fixed string.
        return mContext.toString();
    }

    @Override
    protected void onSuccess(Object o) {
        SdkSessionState state = SdkSessionState.getInstance();
        UserInfo userInfo = state.getUserInfo();
        // With no session user the uid is "", and that empty uid is still passed to
        // removeAccountByUid and onLogoutSuccess.
        String uid = userInfo == null ? "" : userInfo.getUid();
        Logger.d("---LogoutObserver---logout onSuccess uid:" + uid);
        // The uid is captured before clearUserInfo wipes it, and the callback runs after both
        // steps, so the game sees the session already cleared.
        AccountDbManager.getInstance().removeAccountByUid(uid);
        state.clearUserInfo();
        IGlobalSdkAPICallback.ILogoutCallback callback = state.getLogoutCallback();
        if (callback != null) {
            callback.onLogoutSuccess(uid);
        }
    }

    @Override
    protected void onError(int code, String errorMsg) {
        Logger.w("---LogoutObserver---logout code:" + code + " errorMsg:" + errorMsg);
        IGlobalSdkAPICallback.ILogoutCallback callback = SdkSessionState.getInstance().getLogoutCallback();
        if (callback != null) {
            callback.onLogoutFail(code, errorMsg);
        }
    }
}
