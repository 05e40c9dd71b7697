package com.renlano.gateway.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.renlano.gateway.core.GatewayConfig;
import com.renlano.gateway.core.bean.AndroidDeviceInfo;

import java.util.Locale;

/**
 * Collects the device and app information that the gateway reports.
 */
public class DeviceInfoHelper {

    public static AndroidDeviceInfo getDeviceInfo(Context context) {
        AndroidDeviceInfo info = new AndroidDeviceInfo();
        info.setDeviceId(GatewayConfig.getInstance().getDeviceId());
        info.setBrand(Build.BRAND);
        info.setModel(Build.MODEL);
        info.setManufacturer(Build.MANUFACTURER);
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setSdkInt(Build.VERSION.SDK_INT);
        info.setLanguage(Locale.getDefault().toLanguageTag());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.setScreenWidth(metrics.widthPixels);
        info.setScreenHeight(metrics.heightPixels);
        info.setPackageName(context.getPackageName());
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.setAppVersionName(packageInfo.versionName);
            info.setAppVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error("--DeviceInfoHelper--" + e.getMessage());
        }
        return info;
    }
}
