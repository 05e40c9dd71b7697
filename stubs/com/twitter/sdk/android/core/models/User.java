/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core.models.User).
 */
package com.twitter.sdk.android.core.models;

/**
 * Four fields only; Twitter Kit's User has more.
 */
public class User {
    public final String idStr;
    public final String screenName;
    public final String email;
    public final String profileImageUrl;

    public User(String idStr, String screenName, String email, String profileImageUrl) {
        this.idStr = idStr;
        this.screenName = screenName;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
    }
}
