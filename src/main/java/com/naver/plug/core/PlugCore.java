/*
 * A static facade that forwards each account operation to one AccountProvider held in a static
 * field. setDelegate must run before any other method, because each of them dereferences the
 * delegate directly. A later setDelegate call switches the provider for every call that follows.
 */
package com.naver.plug.core;

import android.content.Context;

public class PlugCore {

    private static AccountProvider delegate;

    public static void initialize(Context context) {
        delegate.initialize(context);
    }

    public static void setDelegate(AccountProvider delegate) {
        PlugCore.delegate = delegate;
    }

    public static String getUserId() {
        return delegate.getUserId();
    }

    public static void setUserId(String id) {
        delegate.setUserId(id);
    }

    public static String getNickname() {
        return delegate.getNickname();
    }

    public static void setNickname(String nickname) {
        delegate.setNickname(nickname);
    }

    public static void login(Context context, String serviceId) {
        delegate.login(context, serviceId);
    }

    public static void loginWithCallback(Context context, String serviceId,
                                         LoginListener callback) {
        // Success or failure reaches the caller only through LoginListener.onLoggedIn, which the
        // provider invokes.
        delegate.loginWithCallback(context, serviceId, callback);
    }

    public static void logout() {
        delegate.logout();
    }

    public interface AccountProvider {

        void initialize(Context context);

        String getUserId();

        void setUserId(String id);

        String getNickname();

        void setNickname(String nickname);

        void login(Context context, String serviceId);

        void loginWithCallback(Context context, String serviceId, LoginListener callback);

        void logout();
    }

    public interface LoginListener {

        void onLoggedIn(boolean isSuccess);
    }
}
