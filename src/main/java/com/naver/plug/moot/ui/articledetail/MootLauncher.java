/*
 * Opens a post or the user's own profile in the companion app through a custom URI scheme when
 * that app is installed, and otherwise opens its store page. The release flag picks the production
 * or debug package for both the install check and the store link.
 */
package com.naver.plug.moot.ui.articledetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.naver.glink.android.sdk.SdkConfig;

import java.util.Locale;

public class MootLauncher {
    private static final String SCHEME = "moot";
    private static final String MY_PROFILE_URI = SCHEME + "://myprofile";
    private static final String APP_PACKAGE = "com.campmobile.android.moot";
    private static final String DEBUG_APP_PACKAGE = "com.campmobile.android.moot.debug";
    private static final String MARKET_URI_PREFIX = "market://details?id=";

    private static String getAppPackage() {
        return SdkConfig.isRelease() ? APP_PACKAGE : DEBUG_APP_PACKAGE;
    }

    public static void openPost(Context context, long loungeNo, long boardNo, long postNo, boolean showMyProfile) {
        if (isAppInstalled(context)) {
            openPostUri(context, loungeNo, boardNo, postNo, showMyProfile);
        } else {
            openMarket(context);
        }
    }

    private static boolean isAppInstalled(Context context) {
        return isPackageInstalled(context, getAppPackage());
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        // Counts as installed only when the package offers a launch intent.
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    private static void openMarket(Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(MARKET_URI_PREFIX + getAppPackage()));
        context.startActivity(intent);
    }

    private static void openPostUri(Context context, long loungeNo, long boardNo, long postNo, boolean showMyProfile) {
        String uri = String.format(Locale.US, SCHEME + "://lounges/%d/boards/%d/posts/%d", loungeNo, boardNo, postNo);

        // The profile URI replaces the post URI entirely.
        if (showMyProfile) {
            uri = MY_PROFILE_URI;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Nothing is started when the context is not an Activity.
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
        }
    }
}
