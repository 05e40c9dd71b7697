/*
 * Passes each of the four login outcomes on to the game's callback with the same arguments.
 */
package com.renlano.global.core.callback;

import com.renlano.global.core.IGlobalSdkAPICallback;

/**
 * The game's login callback as the session holds it: a game that passed none gets no call.
 */
public class LoginCallbackWrapper implements IGlobalSdkAPICallback.ILoginCallback {

    /**
     * May be null; each method then returns without doing anything.
     */
    private final IGlobalSdkAPICallback.ILoginCallback mCallback;

    public LoginCallbackWrapper(IGlobalSdkAPICallback.ILoginCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onLoginSuccess(String uid, String token, String sessionId) {
        if (mCallback != null) mCallback.onLoginSuccess(uid, token, sessionId);
    }

    @Override
    public void onLoginFail(int code, String msg, String sessionId) {
        if (mCallback != null) mCallback.onLoginFail(code, msg, sessionId);
    }

    @Override
    public void onLoginCancel() {
        if (mCallback != null) mCallback.onLoginCancel();
    }

    @Override
    public void onDisagreePrivacy() {
        if (mCallback != null) mCallback.onDisagreePrivacy();
    }
}
