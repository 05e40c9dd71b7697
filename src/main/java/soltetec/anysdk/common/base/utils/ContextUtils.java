/*
 * Gathers device identifiers from the platform, each returning an empty string rather than null
 * when none is available.
 */
package soltetec.anysdk.common.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备标识
 */
public class ContextUtils {

    /**
     * 由设备的硬件信息生成的标识，不需要权限，同一型号的设备相同
     */
    public static String getUniquePsuedoID() {
        String info = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        // nameUUIDFromBytes hashes the joined build fields into a name-based UUID, so the same
        // fields always give the same ID, with no randomness.
        return UUID.nameUUIDFromBytes(info.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getAndroidID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            // A missing link in the chain gives an empty string: no Wi-Fi service, no connection
            // info or no address; a SecurityException is logged and also gives empty.
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (SecurityException e) {
            LogUtils.e("ContextUtils", e.toString());
            return "";
        }
    }
}
