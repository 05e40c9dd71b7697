/*
 * Builds JSON descriptions of the device and host app for the chat SDK, each holding APPLICATION,
 * HARDWARE and OTHER objects plus a CUSTOMDATA string when the user info has non-empty custom
 * data. getPhoneInfo gathers the widest set, including IDs and storage space. getPhoneInfoForWeb
 * leaves out the IDs and storage and reads battery only under permissionFlag. getPhoneDefaultInfo
 * takes no Context, so it has no battery, carrier or network fields. getGameInfoPhoneInfoForWeb
 * serialises the web version and falls back to the default one; every value is read from the
 * shared singletons and ABMqttUtil.netIp at the time of the call.
 */
package com.miraro.chatbot.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.data.ElvaData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own, so results change only as the
 * singletons it reads change.
 */
public final class DeviceUtils {

    // check battery status
    private static String getBatteryStatus(Intent intent) {
        // BATTERY_STATUS_FULL also counts as charging, so a full battery reports "Charging". A
        // missing EXTRA_STATUS gives -1, which matches neither constant, so the result is "Not
        // charging".
        boolean isCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING ||
                intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL;
        String status = "Not charging";
        if (isCharging) {
            status = "Charging";
        }
        return status;
    }

    // check battery level
    private static String getBatteryLevel(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Float division keeps the fraction before the int cast truncates it: level 37 with scale
        // 50 gives 74.0, returned as "74%". If both extras are missing, -1 / -1 works out to
        // "100%".
        int p = (int) (level * 100.0F / scale);
        return p + "%";
    }

    // check network type
    private static String getNetworkType(Context context) {
        // The result is a type name such as "WIFI" or "MOBILE", or "Unknown" when there is no
        // manager or no active network. Callers wrap this in a SecurityException catch because
        // reading network state needs the network-state permission.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null ? networkInfo.getTypeName() : "Unknown";
        }
        return "Unknown";
    }

    public static String getGameInfoPhoneInfoForWeb(Context context){
        JSONObject webInfo = getPhoneInfoForWeb(context);
        // A null web object becomes "", so the check below treats it the same as an empty string.
        String gameInfo = webInfo == null ? "" : webInfo.toString();
        // The default info is tried only when CommonUtils.isEmpty rejects the web result, for
        // example when the context was null. If the default build also fails, the method returns
        // "" and never null.
        if (CommonUtils.isEmpty(gameInfo)){
            JSONObject defaultInfo = getPhoneDefaultInfo();
            gameInfo = defaultInfo == null ? "" : defaultInfo.toString();
            if (CommonUtils.isEmpty(gameInfo)){
                gameInfo = "";
            }
        }
        return gameInfo;
    }

    // get user phone info
    public static JSONObject getPhoneInfo(Context context) {
        JSONObject hardware = new JSONObject();
        JSONObject application = new JSONObject();
        JSONObject other = new JSONObject();
        JSONObject deviceInfo =null;
        try {
            application.put("Name", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
            application.put("Application_Identifier", ElvaServiceController.getInstance().getManufacturerInfo().getHostPackageName());
            application.put("Application_Version", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppVersion());
            application.put("ServerId", ElvaServiceController.getInstance().getUserInfo().getServerId());
            hardware.put("AdvertiseId", ElvaServiceController.getInstance().getDeviceInfo().getAdvertiseId());
            hardware.put("DeviceId", ElvaServiceController.getInstance().getDeviceInfo().getDeviceId());
            hardware.put("Device_Model", Build.MODEL);
            other.put("OS_Version", Build.VERSION.RELEASE);
            other.put("Platform", "android");
            other.put("Language", ElvaData.getInstance().getUserLanguage());
            other.put("SDK_Version", Constants.SDK_VERSION);
            other.put("sdkVersionDetail", Constants.SDK_VERSION_DETAIL);
            other.put("IPAddress", ABMqttUtil.netIp);
            other.put("parseRegisterId", ElvaServiceController.getInstance().getUserInfo().getParseId());
            // DeviceToken comes first from the user info. If that is empty, the stored MQTT push
            // token is used, but only when the push platform is 2; otherwise it is "".
            if (!CommonUtils.isEmpty(ElvaServiceController.getInstance().getUserInfo().getDeviceToken())){
                other.put("DeviceToken", ElvaServiceController.getInstance().getUserInfo().getDeviceToken());
            }else if (DeviceLocalInfoService.getInstance().getMqttPushPlatform() != 0
                    && DeviceLocalInfoService.getInstance().getMqttPushPlatform() == 2){
                other.put("DeviceToken", DeviceLocalInfoService.getInstance().getMqttPushToken());
            }else {
                other.put("DeviceToken", "");
            }

            // The same stored push token goes into JDeviceToken only for platform 3, and into
            // GeTuiDeviceToken only for platform 4. Because of this, at most one of the three
            // platform-keyed slots ever holds the stored token.
            if (DeviceLocalInfoService.getInstance().getMqttPushPlatform() != 0
                    && DeviceLocalInfoService.getInstance().getMqttPushPlatform() == 3){
                other.put("JDeviceToken", DeviceLocalInfoService.getInstance().getMqttPushToken());
            }else {
                other.put("JDeviceToken", "");
            }

            if (DeviceLocalInfoService.getInstance().getMqttPushPlatform() != 0
                    && DeviceLocalInfoService.getInstance().getMqttPushPlatform() == 4){
                other.put("GeTuiDeviceToken", DeviceLocalInfoService.getInstance().getMqttPushToken());
            }else {
                other.put("GeTuiDeviceToken", "");
            }

            // Storage figures are added only when the controller's permissionFlag is set. Without
            // it, HARDWARE has no Free_Space_Phone or Total_Space_Phone keys.
            if (ElvaServiceController.getInstance().permissionFlag) {
                // phone storage space
                StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
                long freeStorageSpace;
                long totalStorageSpace;
                // The long-returning StatFs getters exist only from API 18. The older branch casts
                // to long before multiplying so that the int block count times the block size
                // cannot overflow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    freeStorageSpace = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
                    totalStorageSpace = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
                } else {
                    freeStorageSpace = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
                    totalStorageSpace = (long) statFs.getBlockCount() * statFs.getBlockSize();
                }
                // Bytes are converted to GiB and rounded to two decimals by scaling by 100,
                // rounding and dividing back. For example, 1,610,612,736 bytes is 1.5 GiB, which
                // becomes 150 and then 1.5, stored as "1.5 GB".
                long freeGB = Math.round((freeStorageSpace / 1073741824.0) * 100);
                double freeSpace = freeGB / 100.0;
                long totalGB = Math.round((totalStorageSpace / 1073741824.0) * 100);
                double totalSpace = totalGB / 100.0;
                hardware.put("Free_Space_Phone", freeSpace + " GB");
                hardware.put("Total_Space_Phone", totalSpace + " GB");
            }

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver registers nothing; it only returns the sticky
            // ACTION_BATTERY_CHANGED intent, or null if none exists. In that case both battery
            // keys are left out.
            Intent batteryIntent = context.registerReceiver(null, intentFilter);
            if (batteryIntent != null) {
                hardware.put("Battery_Level", getBatteryLevel(batteryIntent));
                hardware.put("Battery_Status", getBatteryStatus(batteryIntent));
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Both values can be empty strings, for example when there is no SIM. They are
                // still put as they are.
                other.put("Carrier", telephonyManager.getNetworkOperatorName());
                other.put("Country_Code", telephonyManager.getSimCountryIso());
            }

            // This inner catch stops a missing network permission from abandoning the whole
            // object; only the Network_Type key is lost.
            try {
                other.put("Network_Type", getNetworkType(context));
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            deviceInfo=new JSONObject();
            // getCustomData is read up to three times. CUSTOMDATA is written only when it is
            // non-null and not "".
            if(ElvaServiceController.getInstance().getUserInfo().getCustomData() != null && !ElvaServiceController.getInstance().getUserInfo().getCustomData().equals("")){
                deviceInfo.put("CUSTOMDATA", ElvaServiceController.getInstance().getUserInfo().getCustomData());
            }
            deviceInfo.put("APPLICATION", application);
            deviceInfo.put("HARDWARE", hardware);
            deviceInfo.put("OTHER", other);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    // get user phone info for web
    private static JSONObject getPhoneInfoForWeb(Context context) {
        JSONObject hardware = new JSONObject();
        JSONObject application = new JSONObject();
        JSONObject other = new JSONObject();
        JSONObject deviceInfo =null;
        try {
            // A null context returns null before anything is built, which makes
            // getGameInfoPhoneInfoForWeb switch to the default info.
            if (context == null){
                return null;
            }
            if (ElvaServiceController.getInstance().permissionFlag) {
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryIntent = context.registerReceiver(null, intentFilter);
                if (batteryIntent != null) {
                    hardware.put("Battery_Level", getBatteryLevel(batteryIntent));
                    hardware.put("Battery_Status", getBatteryStatus(batteryIntent));
                }
            }
            application.put("Name", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
            application.put("Application_Identifier", ElvaServiceController.getInstance().getManufacturerInfo().getHostPackageName());
            application.put("Application_Version", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppVersion());
            hardware.put("Device_Model", Build.MODEL);
            other.put("OS_Version", Build.VERSION.RELEASE);
            other.put("Platform", "android");
            other.put("Language", ElvaData.getInstance().getUserLanguage());
            other.put("Country_Code", ElvaData.getInstance().getUserLanguage());
            other.put("SDK_Version", Constants.SDK_VERSION);
            other.put("sdkVersionDetail", Constants.SDK_VERSION_DETAIL);
            other.put("IPAddress", ABMqttUtil.netIp);
            // The token rules match getPhoneInfo: the user-info token wins, then the stored push
            // token when the platform is 2, otherwise "".
            if (!CommonUtils.isEmpty(ElvaServiceController.getInstance().getUserInfo().getDeviceToken())){
                other.put("DeviceToken", ElvaServiceController.getInstance().getUserInfo().getDeviceToken());
            }else if (DeviceLocalInfoService.getInstance().getMqttPushPlatform() != 0
                    && DeviceLocalInfoService.getInstance().getMqttPushPlatform() == 2){
                other.put("DeviceToken", DeviceLocalInfoService.getInstance().getMqttPushToken());
            }else {
                other.put("DeviceToken", "");
            }
            // JDeviceToken gets the stored push token only for platform 3, just as in
            // getPhoneInfo.
            if (DeviceLocalInfoService.getInstance().getMqttPushPlatform() != 0
                    && DeviceLocalInfoService.getInstance().getMqttPushPlatform() == 3){
                other.put("JDeviceToken", DeviceLocalInfoService.getInstance().getMqttPushToken());
            }else {
                other.put("JDeviceToken", "");
            }

            // GeTuiDeviceToken gets the stored push token only for platform 4.
            if (DeviceLocalInfoService.getInstance().getMqttPushPlatform() != 0
                    && DeviceLocalInfoService.getInstance().getMqttPushPlatform() == 4){
                other.put("GeTuiDeviceToken", DeviceLocalInfoService.getInstance().getMqttPushToken());
            }else {
                other.put("GeTuiDeviceToken", "");
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                other.put("Carrier", telephonyManager.getNetworkOperatorName());
                other.put("Country_Code", telephonyManager.getSimCountryIso());
            }

            try {
                // Only the Network_Type key is lost if the network permission is missing.
                other.put("Network_Type", getNetworkType(context));
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            deviceInfo=new JSONObject();
            // CUSTOMDATA is written only when the custom data is non-null and not "".
            if(ElvaServiceController.getInstance().getUserInfo().getCustomData() != null && !ElvaServiceController.getInstance().getUserInfo().getCustomData().equals("")){
                deviceInfo.put("CUSTOMDATA", ElvaServiceController.getInstance().getUserInfo().getCustomData());
            }

            deviceInfo.put("APPLICATION", application);
            deviceInfo.put("HARDWARE", hardware);
            deviceInfo.put("OTHER", other);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Needs no Context, so it reads no battery, telephony, network or storage. Country_Code is the
     * user language and is never replaced by a SIM country. Any Exception leaves deviceInfo null,
     * which getGameInfoPhoneInfoForWeb turns into "".
     */
    public static JSONObject getPhoneDefaultInfo(){
        JSONObject hardware = new JSONObject();
        JSONObject application = new JSONObject();
        JSONObject other = new JSONObject();
        JSONObject deviceInfo = null;
        try {
            application.put("Name", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppName());
            application.put("Application_Identifier", ElvaServiceController.getInstance().getManufacturerInfo().getHostPackageName());
            application.put("Application_Version", ElvaServiceController.getInstance().getManufacturerInfo().getHostAppVersion());
            hardware.put("Device_Model", Build.MODEL);
            other.put("Platform", "android");
            other.put("Language", ElvaData.getInstance().getUserLanguage());
            other.put("Country_Code", ElvaData.getInstance().getUserLanguage());
            other.put("SDK_Version", Constants.SDK_VERSION);
            other.put("sdkVersionDetail", Constants.SDK_VERSION_DETAIL);
            other.put("IPAddress", ABMqttUtil.netIp);
            other.put("OS_Version", Build.VERSION.RELEASE);
            // Token selection matches the other builders, so all three send the same token fields
            // for the same stored state.
            if (!CommonUtils.isEmpty(ElvaServiceController.getInstance().getUserInfo().getDeviceToken())){
                other.put("DeviceToken", ElvaServiceController.getInstance().getUserInfo().getDeviceToken());
            }else if (DeviceLocalInfoService.getInstance().getMqttPushPlatform() != 0
                    && DeviceLocalInfoService.getInstance().getMqttPushPlatform() == 2){
                other.put("DeviceToken", DeviceLocalInfoService.getInstance().getMqttPushToken());
            }else {
                other.put("DeviceToken", "");
            }
            if (DeviceLocalInfoService.getInstance().getMqttPushPlatform() != 0
                    && DeviceLocalInfoService.getInstance().getMqttPushPlatform() == 3){
                other.put("JDeviceToken", DeviceLocalInfoService.getInstance().getMqttPushToken());
            }else {
                other.put("JDeviceToken", "");
            }

            if (DeviceLocalInfoService.getInstance().getMqttPushPlatform() != 0
                    && DeviceLocalInfoService.getInstance().getMqttPushPlatform() == 4){
                other.put("GeTuiDeviceToken", DeviceLocalInfoService.getInstance().getMqttPushToken());
            }else {
                other.put("GeTuiDeviceToken", "");
            }

            // The wrapper object is created only after the token branches, so a failure in any of
            // them returns null rather than a partial object.
            deviceInfo=new JSONObject();
            if(ElvaServiceController.getInstance().getUserInfo().getCustomData() != null && !ElvaServiceController.getInstance().getUserInfo().getCustomData().equals("")){
                deviceInfo.put("CUSTOMDATA", ElvaServiceController.getInstance().getUserInfo().getCustomData());
            }
            deviceInfo.put("APPLICATION", application);
            deviceInfo.put("HARDWARE", hardware);
            deviceInfo.put("OTHER", other);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }


}
