/*
 * guestLogin and thirdAuth first swap the session's login callback for a ClosingLoginCallback
 * around the game's own, so only a success closes the chooser. Phone login goes through
 * FragmentPhone and then guestLogin, while the migration-code login completes the login itself.
 * The wrapper stays in place through failures and cancels and is removed on success.
 */
package com.renlano.global.core.ui.base;

import android.app.Activity;

import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.assist.LoginAssistPlatform;
import com.renlano.global.core.assist.ThirdAssistPlatform;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.callback.ThirdLoginCallback;
import com.renlano.global.core.ui.ActivityMigrationCodeLogin;
import com.renlano.global.core.ui.FragmentPhone;

/**
 * Page of the login chooser: starts a login of the chosen type. The chooser closes when the game
 * hears the login's success; a failure or cancel leaves it open for another choice.
 */
public abstract class BaseLoginFragment extends BaseLanguageFragment {

    protected void guestLogin(Activity activity, BaseLoginFragment fragment) {
        closeOnLogin(activity);
        // The wrapper is set before the request, so the request's reply already finds it.
        ApiClient.createNewGuest(activity, "", "", new ThirdLoginCallback(activity, 0));
    }

    // The number entered becomes the device identifier, so the guest login that follows is the
    // account of that phone number.
    protected void phoneLogin(final Activity activity) {
        ThirdAssistPlatform.showPhoneLoginFragment(activity, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onPhoneResult(String phoneNumber) {
                guestLogin(activity, BaseLoginFragment.this);
            }

            // A cancelled phone page starts nothing and leaves the chooser open.
            @Override
            public void onCancel() {
            }
        });
    }

    protected void migrationCodeLogin(final Activity activity) {
        ThirdAssistPlatform.showMigrationCodeLogin(activity, false, new ActivityMigrationCodeLogin.MCodeLoginListener() {
            @Override
            public void onSuccess(LoginBean loginBean) {
                // This path gets a LoginBean from its listener, so it completes the login and
                // closes the chooser itself rather than through closeOnLogin.
                LoginAssistPlatform.handleLogin(activity, loginBean);
                activity.finish();
            }

            // Failure and cancel do nothing, which leaves the chooser open.
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    protected void thirdAuth(Activity activity, BaseLoginFragment fragment, int type) {
        closeOnLogin(activity);
        ThirdAssistPlatform.loginWithThird(activity, type);
    }

    private static void closeOnLogin(final Activity activity) {
        // A wrapper already in place is unwrapped first, so choosing guest, cancelling, then a
        // third-party login still leaves one wrapper around the game's callback, not two.
        final IGlobalSdkAPICallback.ILoginCallback current = SdkSessionState.getInstance().getLoginCallback();
        final IGlobalSdkAPICallback.ILoginCallback game = current instanceof ClosingLoginCallback
                ? ((ClosingLoginCallback) current).original() : current;
        // With no game callback nothing is wrapped, so a success will not close the chooser.
        if (game == null) {
            return;
        }
        SdkSessionState.getInstance().setLoginCallback(new ClosingLoginCallback() {
            @Override
            public IGlobalSdkAPICallback.ILoginCallback original() {
                return game;
            }

            @Override
            public void onLoginSuccess(String uid, String token, String sessionId) {
                // The game's callback is restored before it is called, so later logins reach it
                // directly; the chooser then closes and the game hears the result.
                SdkSessionState.getInstance().setLoginCallback(game);
                activity.finish();
                game.onLoginSuccess(uid, token, sessionId);
            }

            @Override
            public void onLoginFail(int code, String msg, String sessionId) {
                // Failure, cancel and privacy refusal pass straight through and keep the wrapper,
                // so the next success still closes the chooser.
                game.onLoginFail(code, msg, sessionId);
            }

            @Override
            public void onLoginCancel() {
                game.onLoginCancel();
            }

            @Override
            public void onDisagreePrivacy() {
                game.onDisagreePrivacy();
            }
        });
    }

    private interface ClosingLoginCallback extends IGlobalSdkAPICallback.ILoginCallback {
        /**
         * Lets closeOnLogin find the game's callback inside a wrapper it set earlier.
         */
        IGlobalSdkAPICallback.ILoginCallback original();
    }
}
