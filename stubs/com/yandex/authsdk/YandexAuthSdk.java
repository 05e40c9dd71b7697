/*
 * Stand-in for the Yandex authsdk 2.0.x (com.yandex.authsdk), which no registry here serves: only the
 * members that YandexLoginPlatform calls. The login intent opens a sign-in screen whose answer (that
 * intent, or RESULT_CANCELED) goes to extractToken; the user is derived from the client, and a test sets
 * cancel or failure through StandInSignIn.
 */
package com.yandex.authsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

import stub.signin.StandInSignIn;

public class YandexAuthSdk {
    private final YandexAuthOptions mOptions;

    public YandexAuthSdk(Context context, YandexAuthOptions options) {
        mOptions = options;
    }

    public Intent createLoginIntent(Context context, Set<String> scopes) {
        return new Intent("com.yandex.authsdk.AUTH")
                .putExtra("outcome", StandInSignIn.take().name())
                .putExtra("token", "y0_" + StandInSignIn.userId("yandex" + mOptions.mClientId));
    }

    /** Null when the user cancelled. */
    public YandexAuthToken extractToken(int resultCode, Intent data) throws YandexAuthException {
        String outcome = data == null || resultCode != Activity.RESULT_OK ? "CANCEL" : data.getStringExtra("outcome");
        if ("CANCEL".equals(outcome)) {
            return null;
        } else if ("FAIL".equals(outcome)) {
            throw new YandexAuthException("access_denied");
        }
        return new YandexAuthToken(data.getStringExtra("token"));
    }
}
