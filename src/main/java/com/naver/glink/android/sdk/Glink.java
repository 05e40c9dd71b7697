/*
 * Keeps what the host gives the community plug-in: the credentials, the cafe id and two recording
 * switches. init must run first, because it hands the context and cafe id to SdkConfig, which the
 * rest of the plug-in reads. startHome records the host Activity in SdkConfig and then asks the
 * main fragment controller for the home tab.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.naver.plug.cafe.ui.sdkbar.MainFragmentController;

/**
 * Entry point of the community plug-in: the cafe to open, and the bottom bar's recording options.
 * startHome opens the plug-in's main screen over the host Activity.
 */
public class Glink {
    private static String sClientId;
    private static String sClientSecret;
    private static int sCafeId;
    private static boolean sUseVideoRecord = true;
    private static boolean sUseScreenshot = true;

    public static void init(Context context, String clientId, String clientSecret, int cafeId) {
        sClientId = clientId;
        sClientSecret = clientSecret;
        sCafeId = cafeId;
        // SdkConfig reads every glink_ resource here, so any setting it derives is fixed from this
        // call on.
        SdkConfig.init(context, cafeId);
    }

    public static void setUseVideoRecord(Context context, boolean use) {
        sUseVideoRecord = use;
    }

    public static void setUseScreenshot(Context context, boolean use) {
        sUseScreenshot = use;
    }

    public static void setOnSdkStoppedListener(OnSdkStoppedListener listener) {
        SdkConfig.setListener(listener);
    }

    public static void startHome(Context context) {
        // A context that is not an Activity leaves the previously recorded Activity in place; the
        // main fragment still starts with the given context.
        if (context instanceof Activity) {
            SdkConfig.setActivity((Activity) context);
        }
        // Home is always requested, with article id 0 because no article is opened.
        MainFragmentController.startMainFragment(context, new StartTo(StartTo.Type.HOME, 0));
    }

    /** Hears that the user closed the plug-in. */
    public interface OnSdkStoppedListener {
        void onSdkStopped();
    }
}
