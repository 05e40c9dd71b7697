/*
 * Process-wide singleton that drives a third-party login. login builds a platform provider from
 * LoginProviderFactory for the given type and keeps it in provider, so that activity results can
 * be forwarded to it. After the platform reports success, failure or cancel, the wrapper passes
 * the outcome to the caller and then releases the provider.
 */
package com.renlano.global.login;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.renlano.global.login.platform.BaseLoginPlatform;
import com.renlano.global.login.platform.LoginProviderFactory;

public class LoginManager2 {

    private BaseLoginPlatform provider;

    /**
     * The holder class is initialized on the first getInstance call, which gives lazy creation
     * that the JVM's class initialization keeps thread-safe.
     */
    private static class InstanceHolder {
        private static LoginManager2 instance = new LoginManager2();
    }

    public static LoginManager2 getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Forwards the result only while a login holds a provider; once reset has cleared it, results
     * are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (provider != null) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void login(Context context, @LoginType String type, final LoginListener listener) {
        provider = LoginProviderFactory.create(type);
        // An unrecognized type yields null and returns without calling any listener method.
        if (provider == null) {
            return;
        }

        provider.login(context, new LoginListener() {
            @Override
            public void onLoginSuccess(ThirdLoginInfo info) {
                listener.onLoginSuccess(info);
                // The caller's listener runs before reset, so provider is still set while it runs.
                reset();
            }

            @Override
            public void onLoginFail(@NonNull Throwable   tr) {
                listener.onLoginFail(tr);
                reset();
            }

            @Override
            public void onLoginCancel() {
                listener.onLoginCancel();
                reset();
            }
        });
    }

    public void reset() {
        if (provider != null) {
            provider.release();
            provider = null;
        }
    }
}
