/*
 * Forwards analytics events to AppsFlyer, Facebook and Firebase. The nested Builder creates a
 * reporter on the application context. Each with... call obtains that SDK's handle and records the
 * platform code in AdConstant's static flags, and the logging methods check those flags to choose
 * which SDKs receive an event. logEvent2 fans an unprefixed name out to every enabled platform
 * with a per-platform prefix, while the purchase helpers target one platform. Because the flags
 * are static, a platform enabled through one reporter counts as enabled for every reporter in the
 * process.
 */
package com.renlano.global.ad;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renlano.global.base.util.Logger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AdEventReporter {
    /**
     * Holds the application context when built through Builder; it is handed to the SDKs for
     * logger creation and event calls.
     */
    private Context context;
    /**
     * Prefix for debug output; logDebug prints nothing while it is empty.
     */
    private String tag = "Advertise";

    private AppsFlyerLib appsFlyerLib;
    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger facebookLogger;

    private boolean debugEnabled=false;

    AdEventReporter(Context context) {
        this.context = context;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public static String getAppsFlyerUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    @SuppressLint("MissingPermission")
    private void enableFirebase() {
        // The handle is created once and reused on repeated enables, and the flag update below
        // ignores repeats.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        // 3: firebase
        AdConstant.enableAdType(3);
    }

    /**
     * 初始化AppsFlyer事件
     */
    public static void initAppsFlyer(Application app, String afKey) {
        Log.d("---Advertise---", "appsflyer start init---");
        // The listener only writes attribution and conversion results to logcat; nothing is stored
        // or passed on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                Log.d("---Advertise---", "onAppOpenAttribution: " + map.toString());
            }

            @Override
            public void onAttributionFailure(String message) {
                Log.d("---Advertise---", "onAttributionFailure: message = " + message);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("---Advertise---", "onConversionDataFail: " + errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                Log.d("---Advertise---", "onConversionDataSuccess: " + map.toString());
            }
        };

        /***appsflyer初始化***/
        AppsFlyerLib.getInstance().init(afKey, conversionListener, app.getApplicationContext());
        AppsFlyerLib.getInstance().start(app);
        Log.d("---Advertise---", "appsflyer end init---");
    }

    private void enableAppsFlyer(String afKey, String bi) {
        if (TextUtils.isEmpty(afKey)) {
            throw new IllegalArgumentException("afkey can't be null!");
        }
        if (appsFlyerLib == null) {
            appsFlyerLib = AppsFlyerLib.getInstance();
        }
        if (!TextUtils.isEmpty(bi)) {
            appsFlyerLib.setCustomerUserId(bi);
        }

        // 5: appsflyer
        AdConstant.enableAdType(5);
    }

    /**
     * 启用facebook事件
     */
    private void enableFacebook(String facebookId) {
        if (TextUtils.isEmpty(facebookId)) {
            throw new IllegalArgumentException("facebookid  can't be null!");
        }
        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(context);
        }

        // 2: facebook
        AdConstant.enableAdType(2);
    }

    private void logDebug(String info) {
        // Messages print only while debugging is on and a tag is set, formatted as tag +
        // "Advertise: " + info.
        if (debugEnabled && !TextUtils.isEmpty(this.tag)) {
            Logger.debug(tag + "Advertise: " + info);
        }
    }

    /**
     * 映射第三方广告事件
     */
    private void logEventToAllPlatforms(String eventName, Map<String, Object> params) {
        // Example: "Create_role" is sent as af_Create_role, fb_Create_role and ge_Create_role, in
        // that order, to whichever of AppsFlyer, Facebook and Firebase are enabled.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // A null map becomes an empty one so every SDK call receives a map; otherwise the caller's
        // own map is passed along.
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        if (AdConstant.isAdTypeEnabled(5)) {
            logToAppsFlyer(AdConstant.prefixEventName(eventName, 5), params);
        }
        if (AdConstant.isAdTypeEnabled(2)) {
            logToFacebook(AdConstant.prefixEventName(eventName, 2), params);
        }
        if (AdConstant.isAdTypeEnabled(3)) {
            logToFirebase(AdConstant.prefixEventName(eventName, 3), params);
        }
    }

    /**
     * appsflyer sdk
     */
    private void logToAppsFlyer(String eventName, Map<String, Object> params) {
        if (!AdConstant.isAdTypeEnabled(5)) {
            logDebug("do not support appsflyer ad sdk!");
            return;
        }
        logDebug("appsflyer ad event name: " + eventName + ", params : " + params);
        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
    }

    /**
     * firebase sdk
     */
    private void logToFirebase(String eventName, Map<String, Object> map) {
        if (!AdConstant.isAdTypeEnabled(3)) {
            logDebug("do not support firebase analysis!");
            return;
        }
        Bundle params = new Bundle();
        // Firebase receives every value as text, and a null value becomes the string "null"; for
        // example, a count of 3 arrives as "3".
        if (map != null) {
            for (Map.Entry<String, Object> en : map.entrySet()) {
                params.putString(en.getKey(), (en.getValue() == null) ? "null" : en.getValue().toString());
            }
        }

        // The flag can be on while this reporter has no handle, because the flags are static and
        // another reporter may have set them; in that case the event only appears in debug output.
        if (firebaseAnalytics != null) {
            logDebug("firebase ad event name: " + eventName + ", params : " + map);
            firebaseAnalytics.logEvent(eventName, params);
        } else {
            logDebug("firebaseEvent error : mFirebaseAnalytics is null ; " + eventName);
        }
    }

    /**
     * facebook sdk
     * 自定义事件
     */
    protected void logToFacebook(String eventName, Map<String, Object> map) {
        // AdFacade also calls this directly with fixed fb_mobile_ names, which bypass the
        // prefixing in logEventToAllPlatforms.
        if (!AdConstant.isAdTypeEnabled(2)) {
            logDebug("do not supprt facebook ad sdk!");
            return;
        }

        Bundle params = new Bundle();
        if (map != null) {
            for (Map.Entry<String, Object> en : map.entrySet()) {
                params.putString(en.getKey(), (en.getValue() == null) ? "null" : en.getValue().toString());
            }
        }
        logDebug("facebook ad event name: " + eventName + ", params : " + map);
        facebookLogger.logEvent(eventName, params);
    }

    /**
     * 记录facebook购买事件
     */
    public void logFacebookPurchase(String priceAmount, String currency, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        // Values are sent as text; params must be non-null.
        for (Map.Entry<String, Object> en : params.entrySet()) {
            // Here a null value stays null in the bundle rather than becoming "null".
            bundle.putString(en.getKey(), (en.getValue() == null) ? null : en.getValue().toString());
        }

        try {
            logDebug("facebook ad event name: fb_mobile_purchase, params : " + params);
            // Example: "4.99" with "USD" becomes BigDecimal 4.99 and the USD currency. A
            // non-numeric amount or an unknown currency code throws, and any exception from
            // parsing or from the logger call is logged under tag instead of propagating.
            facebookLogger.logPurchase(BigDecimal.valueOf(Double.valueOf(priceAmount)), Currency.getInstance(currency), bundle);
        } catch (Exception e) {
            Logger.error(tag, e);
        }

    }

    /**
     * 记录appsflyer购买事件
     */
    public void logAppsFlyerPurchase(String priceAmount, String currency, Map<String, Object> params) {
        // The two keys are written into the caller's map, so the map must be non-null and mutable,
        // and the caller sees them afterwards.
        params.put("af_revenue", priceAmount);
        params.put("af_currency", currency);

        // The name already carries the af_ prefix, so it goes straight to AppsFlyer instead of
        // through the prefixing fan-out.
        logToAppsFlyer("af_purchase", params);
    }

    /**
     * 记录原始事件
     */
    public void logEvent2(String eventName, Map<String, Object> params) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("eventName can't be null!");
        }
        // Prefixed names are rejected so that the fan-out does not produce doubled prefixes such
        // as af_af_Create_role.
        if (eventName.startsWith("af_") || eventName.startsWith("fb_")
                || eventName.startsWith("ge_")) {
            throw new IllegalArgumentException("eventName can't include ad sdk pre tag,must orignal event name ,for example:'Create_role',not like 'ge_Create_role'! ");
        }
        logEventToAllPlatforms(eventName, params);
    }

    public static class Builder {
        private AdEventReporter reporter;

        public Builder(Context context) {
            // The reporter keeps the application context rather than the caller's context, so it
            // does not hold on to an activity.
            reporter = new AdEventReporter(context.getApplicationContext());
        }

        public Builder withFirebase() {
            reporter.enableFirebase();
            return this;
        }

        public Builder withFacebook(String id) {
            reporter.enableFacebook(id);
            return this;
        }

        public Builder withAppsFlyer(String appsFlyerId,String bi) {
            reporter.enableAppsFlyer(appsFlyerId,bi);
            return this;
        }

        /**
         * Returns the same instance every time, so later with... calls on this Builder still
         * change a reporter that was already returned.
         */
        public AdEventReporter build() {
            return reporter;
        }
    }

}
