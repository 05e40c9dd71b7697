/*
 * Lets the community plug-in read and change the SDK session's user, and start the SDK's own login
 * or logout. The id and nickname methods work on the live UserInfo in SdkSessionState, so a change
 * made here changes the session's user. loginWithCallback puts a one-shot forwarder in place of
 * the session's login callback before opening the login view. On its first answer, the forwarder
 * puts the game's callback back.
 */
package com.renlano.global.core.moudle.naver;

import android.content.Context;

import com.naver.plug.core.PlugCore;
import com.renlano.global.core.GlobalSDKUIPlatform;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.cache.SdkSessionState;

/**
 * The community plug-in's account: the user logged in to the SDK. Its login opens the SDK's login view.
 */
public class NaverCafeAccount implements PlugCore.AccountProvider {
    /**
     * The last context received from the constructor, initialize or login; logout uses it.
     */
    private Context mContext;

    public NaverCafeAccount(Context context) {
        mContext = context;
    }

    @Override
    public void initialize(Context context) {
        mContext = context;
    }

    @Override
    public String getUserId() {
        UserInfo user = SdkSessionState.getInstance().getUserInfo();
        // Returns null while no user is logged in; getNickname does the same.
        return user != null ? user.getUid() : null;
    }

    @Override
    public void setUserId(String id) {
        UserInfo user = SdkSessionState.getInstance().getUserInfo();
        if (user != null) {
            // Writes to the live session object, not a copy; with no user the call is dropped.
            user.setUid(id);
        }
    }

    @Override
    public String getNickname() {
        UserInfo user = SdkSessionState.getInstance().getUserInfo();
        return user != null ? user.getName() : null;
    }

    @Override
    public void setNickname(String nickname) {
        UserInfo user = SdkSessionState.getInstance().getUserInfo();
        if (user != null) {
            user.setName(nickname);
        }
    }

    @Override
    public void login(Context context, String serviceId) {
        mContext = context;
        // serviceId is not passed on, so every service opens the same SDK login view.
        GlobalSDKUIPlatform.getInstance().loginBySdkView(context);
    }

    /** The game's login callback hears the login as usual; the listener then hears whether it succeeded. */
    @Override
    public void loginWithCallback(Context context, String serviceId, final PlugCore.LoginListener callback) {
        final SdkSessionState session = SdkSessionState.getInstance();
        // Saved before the swap. It may be null, which the forwarder checks before each call.
        final IGlobalSdkAPICallback.ILoginCallback game = session.getLoginCallback();
        session.setLoginCallback(new IGlobalSdkAPICallback.ILoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String token, String sessionId) {
                // Every branch restores the game's callback first. A login the game starts from
                // its own callback, and every later login, then reaches the game's callback and
                // not this listener.
                session.setLoginCallback(game);
                if (game != null) game.onLoginSuccess(uid, token, sessionId);
                callback.onLoggedIn(true);
            }

            @Override
            public void onLoginFail(int code, String msg, String sessionId) {
                session.setLoginCallback(game);
                if (game != null) game.onLoginFail(code, msg, sessionId);
                callback.onLoggedIn(false);
            }

            @Override
            public void onLoginCancel() {
                session.setLoginCallback(game);
                if (game != null) game.onLoginCancel();
                callback.onLoggedIn(false);
            }

            @Override
            public void onDisagreePrivacy() {
                session.setLoginCallback(game);
                if (game != null) game.onDisagreePrivacy();
                callback.onLoggedIn(false);
            }
        });
        // Called after the swap, so the login view's answer reaches the forwarder.
        login(context, serviceId);
    }

    @Override
    public void logout() {
        GlobalSDKUIPlatform.getInstance().logout(mContext);
    }
}
