/*
 * Runs three process-wide setup steps in order: keep the application context, start AppsFlyer with
 * the build's af_dev_key string, then create the EventRecorder singleton.
 */
package com.renlano.global.core.application;

import android.app.Application;

import com.renlano.global.ad.AdFacade;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.core.moudle.record.EventRecorder;

/**
 * The SDK's start in the game's Application.onCreate: the app context, AppsFlyer (af_dev_key) and
 * the recorders, before any Activity calls GlobalSDKUIPlatform.initSdk.
 */
public class GlobalSdk {

    public static void init(Application application) {
        AppContext.init(application);
        AdFacade.getInstance().initAppsFlyer(application, ResourceUtil.getString(application, "af_dev_key"));
        // Called only to create the recorder early; the returned instance is not kept.
        EventRecorder.getInstance();
    }
}
