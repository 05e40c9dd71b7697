/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterAuthConfig): the app's consumer key and secret.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String mConsumerKey;

    /**
     * This stub drops the secret, unlike Twitter Kit, which keeps it for getConsumerSecret.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return mConsumerKey;
    }
}
