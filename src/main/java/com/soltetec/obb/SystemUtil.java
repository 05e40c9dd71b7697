/*
 * Thin static readers of android.os.Build that return the model, the brand and the release string,
 * e.g. "13", unchanged.
 */
package com.soltetec.obb;

import android.os.Build;

/** The device facts XAPKHelper puts into its mark data. */
public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
