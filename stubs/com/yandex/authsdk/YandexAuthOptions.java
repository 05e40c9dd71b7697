/*
 * Stand-in for the Yandex authsdk 2.0.x (com.yandex.authsdk), which no registry here serves: only the
 * members that YandexLoginPlatform calls.
 */
package com.yandex.authsdk;

import android.content.Context;

public class YandexAuthOptions {
    final String mClientId;

    /** The client is the app: the stand-in reads no manifest placeholder. */
    public YandexAuthOptions(Context context, boolean loggingEnabled) {
        mClientId = context.getPackageName();
    }
}
