/*
 * Stand-in for the Yandex authsdk 2.0.x (com.yandex.authsdk), which no registry here serves: only the
 * members that YandexLoginPlatform calls.
 */
package com.yandex.authsdk;

public class YandexAuthToken {
    private final String mValue;

    public YandexAuthToken(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
