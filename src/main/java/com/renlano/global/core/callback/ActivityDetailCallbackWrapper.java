/*
 * Forwards the game's activity detail callbacks and accepts a null game callback. It clears the
 * session's busy flag when the request ends by failure or close.
 */
package com.renlano.global.core.callback;

import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.cache.SdkSessionState;

/**
 * The game's activity detail callback as the session holds it. A failure or the page's close ends
 * the detail request, so the busy flag (SdkSessionState.autoLogin) is cleared for the next one.
 */
public class ActivityDetailCallbackWrapper implements IGlobalSdkAPICallback.IGetActivityDetailCallback {

    private final IGlobalSdkAPICallback.IGetActivityDetailCallback mCallback;

    public ActivityDetailCallbackWrapper(IGlobalSdkAPICallback.IGetActivityDetailCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onJsAction(String data) {
        // A JS action does not end the request, so the flag stays set here.
        if (mCallback != null) mCallback.onJsAction(data);
    }

    @Override
    public void onWebClose() {
        // The flag is cleared before forwarding, so a new detail request that the game starts from
        // inside its own callback is not treated as busy.
        SdkSessionState.getInstance().setAutoLogin(false);
        if (mCallback != null) mCallback.onWebClose();
    }

    @Override
    public void onFail(int code, String msg) {
        SdkSessionState.getInstance().setAutoLogin(false);
        if (mCallback != null) mCallback.onFail(code, msg);
    }
}
