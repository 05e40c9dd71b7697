/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core.Twitter): keeps the app's auth config.
 */
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig sConfig;

    public static void initialize(TwitterConfig config) {
        sConfig = config;
    }

    /** Stand-in only: the consumer key given to initialize. */
    public static String getConsumerKey() {
        if (sConfig == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return sConfig.mAuthConfig.getConsumerKey();
    }
}
