/*
 * Answers two questions about apps: the URL scheme, which is the package name, and whether another
 * package is installed.
 */
package com.renlano.global.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * @return the app's URL scheme, its package name
     */
    public static String getUrlScheme(Context context) {
        return context.getPackageName();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Throws NameNotFoundException for an unknown package; from Android 11 on, a package
            // hidden by package visibility rules reads the same way.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
