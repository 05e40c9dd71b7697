/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterCore): holds the session of the last login.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager<TwitterSession> mSessions = new SessionManager<>();

    /**
     * This stub always answers, unlike Twitter Kit, which throws before Twitter.initialize.
     */
    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return mSessions;
    }
}
