package com.renlano.dfga.sdk;

/**
 * Settings of the DFGA analytics: who reports (app, channel, media, ad ids) and where to
 * (the client log domain).
 */
public class DfgaConfig {
    final int appId;
    final String channelId;
    final String mediaId;
    final String appVersion;
    final String adId;
    final String afId;
    final String clientLogDomain;
    final String[] logxDomain;
    final boolean debugMode;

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
    }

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

        public Builder setLogxDomain(String[] logxDomain) {
            this.logxDomain = logxDomain;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public DfgaConfig build() {
            return new DfgaConfig(this);
        }
    }
}
