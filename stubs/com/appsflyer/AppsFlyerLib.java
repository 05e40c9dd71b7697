/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer), which no registry here serves: only the members that
 * the tree calls. Its events and start go to StandInAttribution under "appsflyer".
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Map;
import java.util.Random;

import stub.attribution.StandInAttribution;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String mDevKey;
    private String mCustomerUserId;
    private AppsFlyerConversionListener mListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        mListener = listener;
        return this;
    }

    /** The install's first launch is organic: no campaign stands behind the stand-in. */
    public void start(Context context) {
        StandInAttribution.record("appsflyer", "start", "devKey=" + mDevKey + " uid=" + getAppsFlyerUID(context));
        if (mListener != null) {
            mListener.onConversionDataSuccess(Collections.singletonMap("af_status", "Organic"));
        }
    }

    /** Made at the install's first call, then kept, as AppsFlyer does: time-random. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        mCustomerUserId = id;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        StandInAttribution.record("appsflyer", eventName, eventValues + " customerUserId=" + mCustomerUserId);
    }
}
