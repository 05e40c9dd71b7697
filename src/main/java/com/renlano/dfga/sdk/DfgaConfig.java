/*
 * Holds the analytics settings as package-private final fields, filled only through Builder. Each
 * setter stores one value and returns the builder for chaining, and build copies the current
 * values into a new config, so later setter calls don't change a config already built. Nothing is
 * checked: a value never set stays 0, false or null in the config.
 */
package com.renlano.dfga.sdk;

import com.renlano.framework.base.device.MiitSDKListener;

/**
 * Settings of the DFGA analytics: who reports (app, channel, media, ad ids) and where to
 * (the client log domain).
 */
public class DfgaConfig {
    /**
     * Read directly by code in this package, since there are no getters.
     */
    final int appId;
    final String channelId;
    final String mediaId;
    final String appVersion;
    final String adId;
    final String afId;
    final String clientLogDomain;
    /**
     * The array is stored as passed, so changing its elements after build changes this config too.
     */
    final String[] logxDomain;
    /**
     * False unless setDebugMode(true) was called.
     */
    final boolean debugMode;
    final int taskId;
    final int oneAppId;
    final int platform;
    final String taskVersion;
    /**
     * Null when setAccessType was never called; OVERSEA is not assumed.
     */
    final AccessType accessType;
    /**
     * Null unless a listener was set.
     */
    final MiitSDKListener miitSDKListener;

    /**
     * Private, so a config exists only through Builder.build.
     */
    private DfgaConfig(Builder builder) {
        appId = builder.appId;
        channelId = builder.channelId;
        mediaId = builder.mediaId;
        appVersion = builder.appVersion;
        adId = builder.adId;
        afId = builder.afId;
        clientLogDomain = builder.clientLogDomain;
        logxDomain = builder.logxDomain;
        debugMode = builder.debugMode;
        taskId = builder.taskId;
        oneAppId = builder.oneAppId;
        platform = builder.platform;
        taskVersion = builder.taskVersion;
        accessType = builder.accessType;
        miitSDKListener = builder.miitSDKListener;
    }

    /**
     * Collects values one by one; each setter overwrites the previous value, so the last call
     * wins.
     */
    public static class Builder {
        private int appId;
        private String channelId;
        private String mediaId;
        private String appVersion;
        private String adId;
        private String afId;
        private String clientLogDomain;
        private String[] logxDomain;
        private boolean debugMode;
        private int taskId;
        private int oneAppId;
        private int platform;
        private String taskVersion;
        private AccessType accessType;
        private MiitSDKListener miitSDKListener;

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setAfId(String afId) {
            this.afId = afId;
            return this;
        }

        public Builder setClientLogDomain(String clientLogDomain) {
            this.clientLogDomain = clientLogDomain;
            return this;
        }

        /**
         * Keeps the caller's array itself, not a copy.
         */
        public Builder setLogxDomain(String[] logxDomain) {
            this.logxDomain = logxDomain;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setOneAppId(int oneAppId) {
            this.oneAppId = oneAppId;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder setTaskVersion(String taskVersion) {
            this.taskVersion = taskVersion;
            return this;
        }

        public Builder setAccessType(AccessType accessType) {
            this.accessType = accessType;
            return this;
        }

        /**
         * Told, with the device id, when initAppInfo has finished.
         */
        public Builder setMiitSDKListener(MiitSDKListener miitSDKListener) {
            this.miitSDKListener = miitSDKListener;
            return this;
        }

        /**
         * One builder can build several configs, each taking the values set so far.
         */
        public DfgaConfig build() {
            return new DfgaConfig(this);
        }
    }
}
