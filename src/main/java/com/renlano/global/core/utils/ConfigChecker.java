/*
 * Static configuration checks for the SDK: each reads the app's resources, manifest entries or
 * session state, compares them with what the SDK needs, and returns whether the check passed. In
 * debug builds, as reported by Logger.isDebug(), a failed check also shows a non-cancelable dialog
 * through showAlert or showConfigAlert, and both hand it to DialogHelper.show. In release builds
 * most checks return the same boolean silently. The public enabled flag is the only shared state
 * and only checkAppTheme reads it. The checks do not depend on one another and can be called in
 * any order.
 */
package com.renlano.global.core.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookContentProvider;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.deeplink.DeepLinkHandler;

public class ConfigChecker {

    // 是否打开配置错误提醒
    public static boolean enabled = true;

    /**
     * Passes only if both the application tag and this activity's manifest entry use the SDK game
     * style, compared by resource id against the id that ResourceUtil resolves.
     */
    public static boolean checkAppTheme(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        int resId = ResourceUtil.getStyleId(activity, "GlobalSDKTheme.AppCompat.Game");
        boolean themeRight = true;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    activity.getPackageName(), 0);
            ActivityInfo activityInfo = packageManager.getActivityInfo(
                    activity.getComponentName(), PackageManager.GET_META_DATA);

            themeRight = (appInfo.theme == resId && activityInfo.theme == resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!themeRight && enabled && Logger.isDebug()) {
            showConfigAlert(activity, "Manifest中application/游戏主activity标签的theme属性没有使用:\nandroid:theme=\"@style/GlobalSDKTheme.AppCompat.Game\"");
        }
        // Equivalent to themeRight || !enabled: a wrong theme with enabled false still returns
        // true, while a wrong theme in a release build returns false without any dialog, because
        // the dialog also needs debug.
        return !(!themeRight && enabled);
    }

    /**
     * Compares the facebook_app_id string resource with the expected value; only the dialog
     * depends on the build type, the returned result does not.
     */
    public static boolean checkFacebookAppId(Activity activity, String expect) {
        String actual = ResourceUtil.getString(activity, "facebook_app_id");

        boolean equal = actual.equals(expect);
        if (Logger.isDebug() && !equal) {
            String msg = "配置文件globalsdk_config_config.xml中facebook_app_id配置错误，请联系sdk产品";
            showAlert(activity, msg);
        }

        return equal;
    }

    /**
     * Checks that the authority declared for FacebookContentProvider contains the facebook_app_id
     * string as a substring, e.g. an authority ending in 12345 passes when the id is 12345.
     */
    public static boolean checkFacebookProvider(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean valid = false;
        try {
            ComponentName provider = new ComponentName(context, FacebookContentProvider.class);
            ProviderInfo info = pm.getProviderInfo(provider, 0);

            // getIdentifier returns 0 when the string is not defined, which leaves fbAppId empty
            // and valid false, so a missing id fails the check.
            int id = context.getResources().getIdentifier("facebook_app_id", "string", context.getPackageName());
            String fbAppId = "";
            if (id != 0) {
                fbAppId = context.getResources().getString(id);
            }

            if (!TextUtils.isEmpty(fbAppId)) {
                valid = info.authority.contains(fbAppId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as the provider not being declared in the manifest, is treated
            // as a pass, so only a declared provider with a mismatched authority or a missing id
            // fails.
            valid = true;
        }

        if (!valid && Logger.isDebug()) {
            String msg = "Manifest中FacebookContentProvider的authorities属性配置错误";
            showAlert(context, msg);
        }
        return valid;
    }

    public static boolean checkSdkInitialized(Context context, String apiName) {
        // Initialization is judged solely by the session's privacy-agreed flag.
        boolean initialized = SdkSessionState.getInstance().isPrivacyAgreed();
        if (!initialized && Logger.isDebug()) {
            String msg = "\"" + apiName + "\"必须在初始化完成后调用";
            showAlert(context, msg);
        }
        return initialized;
    }

    /**
     * checkEventUrl, checkEventUrl2 and checkEventUrl3 run the same test with the same message;
     * apiName only labels the dialog text.
     */
    public static boolean checkEventUrl(Context context, String apiName, String url) {
        boolean valid = isValidUrl(url);
        if (!valid && Logger.isDebug()) {
            String msg = "\"" + apiName + "\"事件url不正确";
            showAlert(context, msg);
        }
        return valid;
    }

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.trim().startsWith("http") || url.trim().startsWith("https");
    }

    public static boolean checkRequiredConfig(Activity context) {
        // Keys are checked in this order; gateway_pay_type is read as an integer resource and the
        // rest as strings.
        String[] keys = new String[]{"appId", "game_key", "facebook_app_id", "fb_login_protocol_scheme", "af_dev_key", "google_web_client_id", "gateway_pay_type"};
        for (String key : keys) {
            try {
                if (key.equals("gateway_pay_type")) {
                    ResourceUtil.getInteger(context, key);
                } else {
                    ResourceUtil.getString(context, key);
                }
            } catch (Exception e) {
                // A throw from ResourceUtil is taken to mean the key is absent. The loop returns
                // false at the first missing key, so only that key is logged and shown, even if
                // later keys are also missing.
                e.printStackTrace();
                String msg = "globalsdk_config.xml未配置" + key;
                Logger.warn(msg);
                if (Logger.isDebug()) {
                    msg = "配置文件globalsdk_config.xml中" + key + "未配置，请联系sdk产品。";
                    showAlert(context, msg);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Same comparison as checkFacebookAppId, applied to the af_dev_key string resource.
     */
    public static boolean checkAfDevKey(Activity activity, String expect) {
        String actual = ResourceUtil.getString(activity, "af_dev_key");

        boolean equal = actual.equals(expect);
        if (Logger.isDebug() && !equal) {
            String msg = "配置文件globalsdk_config_config.xml中af_dev_key配置错误，请联系sdk产品";
            showAlert(activity, msg);
        }

        return equal;
    }

    // true when the event has to be tracked through its dedicated method
    public static boolean checkGameResReqEvent(Context context, String event) {
        if (TextUtils.isEmpty(event)) {
            return false;
        }

        // Exact, case-sensitive match on the three phase names. The dialog appears only in debug,
        // but true is returned in every build.
        switch (event) {
            case "gameResReqBegin":
            case "gameResReqError":
            case "gameResReqSuccess":
                if (Logger.isDebug()) {
                    showDedicatedTrackingError(context, event, "trackGameResReqEvent");
                }
                return true;
            default:
                return false;
        }
    }

    public static boolean checkEventUrl2(Context context, String apiName, String url) {
        boolean valid = isValidUrl(url);
        if (!valid && Logger.isDebug()) {
            String msg = "\"" + apiName + "\"事件url不正确";
            showAlert(context, msg);
        }
        return valid;
    }

        /**
         * Passes when the google_app_id string resource can be read. A throw from ResourceUtil is
         * the failure signal and is logged as a warning in every build.
         */
        public static boolean checkGoogleAppId(Activity activity) {
        try {
            ResourceUtil.getString(activity, "google_app_id");
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "google-services.json配置错误，请联系sdk产品";
            Logger.warn(msg);
            if (Logger.isDebug()) {
                showAlert(activity, msg);
            }
            return false;
        }
        return true;
    }

    // true when the event has to be tracked through its dedicated method
    public static boolean checkGameUpdateAssetEvent(Context context, String event) {
        if (TextUtils.isEmpty(event)) {
            return false;
        }

        switch (event) {
            case "gameUpdateAssetBegin":
            case "gameUpdateAssetError":
            case "gameUpdateAssetSuccess":
                if (Logger.isDebug()) {
                    showDedicatedTrackingError(context, event, "trackGameUpdateAssetEvent");
                }
                return true;
            default:
                return false;
        }
    }

    public static boolean checkEventUrl3(Context context, String apiName, String url) {
        boolean valid = isValidUrl(url);
        if (!valid && Logger.isDebug()) {
            String msg = "\"" + apiName + "\"事件url不正确";
            showAlert(context, msg);
        }
        return valid;
    }

    public static void checkDeepLink(Activity activity) {
        // Runs only in debug builds, where release builds skip the DeepLinkHandler probe entirely.
        // Like checkAppTheme, it uses the framework dialog.
        if (Logger.isDebug() && !DeepLinkHandler.canOpenFacebookLink(activity)) {
            String msg = "deepLink未配置或配置错误";
            showConfigAlert(activity, msg);
        }
    }

    /**
     * The message names the event and the dedicated tracking method the caller must use instead.
     */
    private static void showDedicatedTrackingError(Context context, String eventName, String methodName) {
        String msg = "\"" + eventName + "\"请调用专用打点方法" + methodName;
        showAlert(context, msg);
    }

    // true when the event has to be tracked through its dedicated method
    public static boolean checkGameResDecEvent(Context context, String event) {
        if (TextUtils.isEmpty(event)) {
            return false;
        }

        switch (event) {
            case "gameResDecBegin":
            case "gameResDecError":
            case "gameResDecSuccess":
                if (Logger.isDebug()) {
                    showDedicatedTrackingError(context, event, "trackGameResDecEvent");
                }
                return true;
            default:
                return false;
        }
    }

    // true when the event has to be tracked through its dedicated method
    public static boolean checkGameServerListEvent(Context context, String event) {
        if (TextUtils.isEmpty(event)) {
            return false;
        }

        // Same pattern as the other dedicated-event checks, matched on the server-list phase
        // names.
        switch (event) {
            case "gameGetServerListBegin":
            case "gameGetServerListError":
            case "gameGetServerListSuccess":
                if (Logger.isDebug()) {
                    showDedicatedTrackingError(context, event, "trackGameGetServerListEvent");
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Non-cancelable AppCompat dialog. Its only button is labelled from global_lib_alert_ok and
     * has no listener, so it just dismisses the dialog. The AppCompat builder needs a context with
     * an AppCompat theme.
     */
    private static void showAlert(Context context, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ResourceUtil.getString(context, "global_lib_alert_ok"), null)
                .create();
        // The owner activity is set only when the context is an Activity; other contexts leave the
        // dialog without an owner.
        if (context instanceof Activity) dialog.setOwnerActivity((Activity) context);
        DialogHelper.show(dialog);
    }

    // uses the framework dialog, which does not need an AppCompat theme
    private static void showConfigAlert(Context context, String msg) {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ResourceUtil.getString(context, "global_lib_alert_ok"), null)
                .create();
        if (context instanceof Activity) dialog.setOwnerActivity((Activity) context);
        DialogHelper.show(dialog);
    }

}
