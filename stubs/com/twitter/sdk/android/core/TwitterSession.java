/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterSession): the signed-in stand-in user.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final TwitterAuthToken mToken;
    private final long mUserId;
    private final String mUserName;

    public TwitterSession(TwitterAuthToken token, long userId, String userName) {
        mToken = token;
        mUserId = userId;
        mUserName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return mToken;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }
}
