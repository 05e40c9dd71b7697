/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterConfig).
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final TwitterAuthConfig mAuthConfig;

    private TwitterConfig(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
    }

    public static class Builder {
        private TwitterAuthConfig mAuthConfig;

        /**
         * This stub ignores the context, unlike Twitter Kit's builder, which keeps it.
         */
        public Builder(Context context) {
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            mAuthConfig = authConfig;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(mAuthConfig);
        }
    }
}
