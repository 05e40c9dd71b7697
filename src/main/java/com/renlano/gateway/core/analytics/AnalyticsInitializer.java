/*
 * Copies the gateway's DFGA parameters and app id into a DfgaConfig and hands it to the
 * DfgaPlatform singleton. The application context is passed, so the activity itself is not kept.
 */
package com.renlano.gateway.core.analytics;

import android.app.Activity;

import com.renlano.dfga.sdk.DfgaConfig;
import com.renlano.dfga.sdk.DfgaPlatform;
import com.renlano.gateway.core.bean.param.InitParam;

/**
 * Starts the DFGA analytics that the gateway reports its pay events to.
 */
public class AnalyticsInitializer {

    public static void initialize(Activity activity, String appId, InitParam.DfgaParam param, boolean debug) {
        // appId must be decimal text: Integer.parseInt throws NumberFormatException otherwise, and
        // then no config is stored.
        DfgaConfig config = new DfgaConfig.Builder()
                .setAppId(Integer.parseInt(appId))
                .setChannelId(param.getChannelId())
                .setMediaId(param.getMediaId())
                .setAppVersion(param.getAppVersion())
                .setAdId(param.getAdId())
                .setAfId(param.getAfId())
                .setClientLogDomain(param.getClientLogDomain())
                .setLogxDomain(param.getLogXDomains())
                .setDebugMode(debug)
                .build();
        DfgaPlatform.getInstance().initAppInfo(activity.getApplicationContext(), config);
    }
}
