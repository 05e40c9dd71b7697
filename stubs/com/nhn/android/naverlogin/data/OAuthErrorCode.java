/*
 * Stand-in for the Naver login SDK 4.x (com.nhn.android.naverlogin), which no registry here serves: only
 * the members that NaverLoginPlatform calls.
 */
package com.nhn.android.naverlogin.data;

/**
 * The SDK has many more codes, such as network errors.
 */
public enum OAuthErrorCode {
    NONE("", ""),
    CLIENT_USER_CANCEL("user_cancel", "user cancelled"),
    SERVER_ERROR_ACCESS_DENIED("access_denied", "access denied");

    private final String mCode;
    private final String mDesc;

    OAuthErrorCode(String code, String desc) {
        mCode = code;
        mDesc = desc;
    }

    public String getCode() {
        return mCode;
    }

    public String getDesc() {
        return mDesc;
    }
}
