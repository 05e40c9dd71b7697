/*
 * Immutable init parameters built through the nested Builder. The private constructor copies every
 * field once, so an InitParam never changes after build. Fields never set on the builder stay
 * null, and debug stays false; build does no checks. DfgaParam groups the analytics settings that
 * AnalyticsInitializer turns into a DfgaConfig.
 */
package com.renlano.gateway.core.bean.param;

/**
 * What GWSdkPlatform.init needs: the app's gateway id and signing key, the device id, the gateway
 * server's domain, the debug flag and the DFGA analytics settings.
 */
public class InitParam {
    /**
     * Held as decimal text although the builder takes an int; AnalyticsInitializer turns it back
     * into a number with Integer.parseInt.
     */
    private final String appId;
    private final String privateKey;
    private final String deviceId;
    private final String domain;
    private final boolean debug;
    private final DfgaParam dfgaParam;

    private InitParam(Builder builder) {
        appId = builder.appId;
        privateKey = builder.privateKey;
        deviceId = builder.deviceId;
        domain = builder.domain;
        debug = builder.debug;
        dfgaParam = builder.dfgaParam;
    }

    public String getAppId() {
        return appId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isDebug() {
        return debug;
    }

    public DfgaParam getDfgaParam() {
        return dfgaParam;
    }

    public static class DfgaParam {
        private final String adId;
        private final String afId;
        private final String channelId;
        private final String appVersion;
        private final String mediaId;
        private final String clientLogDomain;
        /**
         * The array is stored without a copy, so later changes to the caller's array show through
         * getLogXDomains.
         */
        private final String[] logXDomains;

        /**
         * Every argument may be null, because nothing is validated here.
         */
        public DfgaParam(String adId, String afId, String channelId, String appVersion, String mediaId,
                         String clientLogDomain, String[] logXDomains) {
            this.adId = adId;
            this.afId = afId;
            this.channelId = channelId;
            this.appVersion = appVersion;
            this.mediaId = mediaId;
            this.clientLogDomain = clientLogDomain;
            this.logXDomains = logXDomains;
        }

        public String getAdId() {
            return adId;
        }

        public String getAfId() {
            return afId;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getMediaId() {
            return mediaId;
        }

        public String getClientLogDomain() {
            return clientLogDomain;
        }

        public String[] getLogXDomains() {
            return logXDomains;
        }
    }

    public static class Builder {
        private String appId;
        private String privateKey;
        private String deviceId;
        private String domain;
        private boolean debug;
        private DfgaParam dfgaParam;

        /**
         * Example: setAppId(7) stores "7"; if this setter is never called, appId stays null.
         */
        public Builder setAppId(int appId) {
            this.appId = String.valueOf(appId);
            return this;
        }

        public Builder setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setDfgaParam(DfgaParam dfgaParam) {
            this.dfgaParam = dfgaParam;
            return this;
        }

        /**
         * build can be called more than once; each InitParam takes the builder's values at that
         * moment, so later setter calls leave earlier results unchanged.
         */
        public InitParam build() {
            return new InitParam(this);
        }
    }
}
