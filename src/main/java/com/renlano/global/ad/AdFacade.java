/*
 * Process-wide entry point for ad event reporting. Setup goes through SdkChecker: ensureBuilder
 * creates the shared Builder, each init call enables one platform only if its SDK class can be
 * loaded, and buildReporter publishes the reporter into the static field. Until that has run, the
 * log methods return without doing anything. The builder and the reporter are static, so setup
 * applies to the whole process.
 */
package com.renlano.global.ad;

import android.app.Application;
import android.content.Context;

import com.renlano.global.base.util.Logger;

import java.util.Map;

/**
 * 广告事件上报
 */

public class AdFacade {
    private static AdEventReporter reporter;
    private static AdEventReporter.Builder builder;
    private static String TAG = "---IAdvertise----";

    private boolean isInitialized(){
        return reporter!=null;
    }

    private static class AdFacadeHolder {
        /**
         * Created when getInstance first loads the holder class; JVM class initialization
         * guarantees a single instance.
         */
        private static final AdFacade instance = new AdFacade();
    }

    public String getAppsFlyerUid(Context context){
        try {
            // Probing for the class first means an app built without AppsFlyer gets "" here
            // instead of running AdEventReporter's AppsFlyer code.
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            Logger.w2(TAG+"com.appsflyer.AppsFlyerLib" + "not found");
            return "";
        }

        return AdEventReporter.getAppsFlyerUid(context);
    }

    public static AdFacade getInstance() {
        return AdFacadeHolder.instance;
    }

    public void initAppsFlyer(Application application, String afKey) {
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            Logger.w2(TAG+"com.appsflyer.AppsFlyerLib" + "not found");
            return;
        }
        AdEventReporter.initAppsFlyer(application, afKey);
    }

    public void setTag(String value){
        // This has no initialization check, unlike the log methods, so buildReporter must have run
        // first or reporter is null; setDebugEnabled has the same precondition.
        reporter.setTag(value);
    }

    public void logEvent(String eventName, Map<String, Object> params) {
        if (!isInitialized())return;
        reporter.logEvent2(eventName, params);
    }

    public void logFacebookPurchase(String priceAmount, String currency, Map<String, Object> params){
        if (!isInitialized())return;
        reporter.logFacebookPurchase(priceAmount, currency, params);
    }

    public void logCompleteRegistration(Map<String, Object> params){
        if (!isInitialized())return;
        // Fixed Facebook event names skip the prefix rule of logEvent and reach Facebook only.
        reporter.logToFacebook("fb_mobile_complete_registration",params);
    }
    public void setDebugEnabled(boolean value){
        reporter.setDebugEnabled(value);
    }
    public SdkChecker getSdkChecker(){
        return SdkChecker.instance;
    }

    public void logAppsFlyerPurchase(String priceAmount, String currency, Map<String, Object> params) {
        if (!isInitialized())return;
        reporter.logAppsFlyerPurchase(priceAmount, currency, params);
    }

    public void logInitiatedCheckout(Map<String, Object> params) {
        if (!isInitialized())return;
        reporter.logToFacebook("fb_mobile_initiated_checkout",params);
    }

    public static class SdkChecker {

        private static final SdkChecker instance = new SdkChecker();

        private SdkChecker(){
        }

        private boolean isClassAvailable(String classPath) {
            try {
                Class.forName(classPath);
                return true;
            } catch (ClassNotFoundException e) {
                Logger.w2(TAG+classPath + "not found");
                return false;
            }
        }

        private boolean isBuilderReady(){
            // Every setup call except ensureBuilder does nothing until the builder exists, so
            // ensureBuilder must come first in the chain.
            return builder!=null;
        }

        public SdkChecker initFirebase(){
            if (!isBuilderReady()) return this;

            // A missing Firebase dependency is logged and skipped, which leaves the platform
            // disabled without breaking the chain.
            if (!isClassAvailable("com.google.firebase.analytics.FirebaseAnalytics")){
                return this;
            }
            builder.withFirebase();
            return this;
        }

        public SdkChecker ensureBuilder(Context context){
            // Repeated calls keep the first builder and ignore the new context.
            if (builder == null) {
                builder = new AdEventReporter.Builder(context);
            }
            return this;
        }

        public SdkChecker initFacebook(String id){
            if (!isBuilderReady()) return this;

            if (!isClassAvailable("com.facebook.appevents.AppEventsLogger")){
                return  this;
            }
            // An empty id makes the builder throw IllegalArgumentException, which propagates out
            // of this chain.
            builder.withFacebook(id);
            return this;
        }

        public SdkChecker initAppsFlyer(String appsFlyerId,String bi){
            if (!isBuilderReady()) return this;

            if (!isClassAvailable("com.appsflyer.AppsFlyerLib")){
                return this;
            }
            builder.withAppsFlyer(appsFlyerId,bi);
            return this;
        }

        public void buildReporter(){
            if (!isBuilderReady()) return;
            // The builder hands back a single reporter instance, so init calls made after this
            // still affect the published reporter.
            reporter = builder.build();
        }
    }
}
