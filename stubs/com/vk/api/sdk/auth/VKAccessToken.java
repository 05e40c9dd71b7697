/*
 * Stand-in for the VK SDK 2.x (com.vk.api.sdk), which no registry here serves: only the members that
 * VKLoginPlatform calls.
 */
package com.vk.api.sdk.auth;

public class VKAccessToken {
    private final int mUserId;
    private final String mAccessToken;
    private final String mEmail;

    public VKAccessToken(int userId, String accessToken, String email) {
        mUserId = userId;
        mAccessToken = accessToken;
        mEmail = email;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getEmail() {
        return mEmail;
    }
}
