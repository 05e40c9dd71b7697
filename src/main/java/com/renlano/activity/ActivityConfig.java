/*
 * Holds the SDK's settings in public fields that ActivitySDK and ActivityDialog read directly. The
 * private constructor leaves Builder as the only way to make one. build returns the builder's
 * single instance each time, so builder calls made after build still change the config already
 * returned.
 */
package com.renlano.activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of the web activity SDK, made with {@link Builder}.
 */
public class ActivityConfig {

    /** Signing keys of uploads by signature name (the game's app id). */
    public Map<String, String> mSignatureInfo = new HashMap<>();
    /** Headers sent with every upload. */
    public Map<String, String> mHeaderInfo = new HashMap<>();
    public String mChannelId;
    public String mMediaId;
    public ActivitySDK.OnJsActionListener mOnJsActionListener;
    public ActivitySDK.OnWebCloseListener mOnWebCloseListener;
    /**
     * ActivitySDK.init passes this to Logger.setDebug.
     */
    public boolean mDebug;

    private ActivityConfig() {
    }

    public static class Builder {

        /**
         * One config per builder, filled in place by each setter.
         */
        private final ActivityConfig mConfig = new ActivityConfig();

        public Builder() {
        }

        /** Gets every JS action other than the image calls. */
        public Builder setOnJsActionListener(ActivitySDK.OnJsActionListener listener) {
            mConfig.mOnJsActionListener = listener;
            return this;
        }

        public Builder addSignInfo(String name, String key) {
            // Adding the same name again replaces the earlier key.
            mConfig.mSignatureInfo.put(name, key);
            return this;
        }

        public Builder addHeadInfo(String name, String value) {
            // Adding the same name again replaces the earlier value.
            mConfig.mHeaderInfo.put(name, value);
            return this;
        }

        public Builder setOnWebCloseListener(ActivitySDK.OnWebCloseListener listener) {
            mConfig.mOnWebCloseListener = listener;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mConfig.mDebug = debug;
            return this;
        }

        public ActivityConfig build() {
            return mConfig;
        }
    }
}
