/*
 * Receives the outcome of a third-party login: account info, a non-null failure cause, or
 * cancellation.
 */
package com.renlano.global.login;

import androidx.annotation.NonNull;

public interface LoginListener {
    void onLoginSuccess(ThirdLoginInfo info);
    void onLoginFail(@NonNull Throwable  tr);
    void onLoginCancel();
}
