/*
 * Builds an AndroidDeviceInfo from the config's device id, the Build constants, and the app's
 * package name and version name.
 */
package com.renlano.gateway.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renlano.gateway.core.GatewayConfig;
import com.renlano.gateway.core.bean.AndroidDeviceInfo;

/**
 * Collects the device and app information that the gateway reports.
 */
public class DeviceInfoHelper {

    public static AndroidDeviceInfo getDeviceInfo(Context context) {
        AndroidDeviceInfo info = new AndroidDeviceInfo();
        info.setDeviceId(GatewayConfig.getInstance().getDeviceId());
        info.setBrand(Build.BRAND);
        info.setModel(Build.MODEL);
        info.setSdkInt(Build.VERSION.SDK_INT);
        info.setPackageName(context.getPackageName());
        // If the package lookup fails, the version name is left unset and the rest of the object
        // is still returned. The error is only logged.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.setAppVersionName(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error("--DeviceInfoHelper--" + e.getMessage());
        }
        return info;
    }
}
