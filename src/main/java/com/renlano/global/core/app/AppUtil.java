/*
 * Static helpers that read app facts from the context, the device helper or build resources. The
 * channel checks compare the sdk_channel_id string resource, so their answers are fixed for a
 * given build. getPayChannel reads an integer resource the same way.
 */
package com.renlano.global.core.app;

import android.content.Context;

import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.core.utils.DeviceUtil;

/**
 * The app's package, version and the store channel it is built for (string sdk_channel_id:
 * google, huawei or flexion; integer gateway_pay_type: 0 order, 1 channel order).
 */
public class AppUtil {

    public static int getVersionCode(Context context) {
        // Narrowed to int by the cast; a version code above Integer.MAX_VALUE would wrap.
        return (int) DeviceUtil.getAppVersionCode(context);
    }

    public static String getAppVersion(Context context) {
        return DeviceUtil.getAppVersionName(context);
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getChannelId(Context context) {
        return ResourceUtil.getString(context, "sdk_channel_id");
    }

    public static int getPlatform(Context context) {
        return DeviceUtil.getPlatformType();
    }

    public static boolean isHuaweiChannel(Context context) {
        // The literal comes first in the comparison, so a null channel id gives false rather than
        // an exception; isFlexionChannel does the same.
        return "huawei".equals(getChannelId(context));
    }

    public static boolean isFlexionChannel(Context context) {
        return "flexion".equals(getChannelId(context));
    }

    /**
     * The Huawei channel reads the ad id from HMS (AdIdType.HW), the others from Google.
     */
    public static boolean isAdIdModeEnabled(Context context) {
        return isHuaweiChannel(context);
    }

    public static int getPayChannel(Context context) {
        return ResourceUtil.getInteger(context, "gateway_pay_type");
    }
}
