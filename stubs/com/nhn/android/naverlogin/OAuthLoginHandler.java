/*
 * Stand-in for the Naver login SDK 4.x (com.nhn.android.naverlogin), which no registry here serves: only
 * the members that NaverLoginPlatform calls.
 */
package com.nhn.android.naverlogin;

/**
 * The SDK's OAuthLoginHandler extends android.os.Handler, but this one is a plain class.
 */
public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
