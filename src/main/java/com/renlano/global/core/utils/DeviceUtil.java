/*
 * Gathers device, app package and identity values for the SDK, and provides string encryption for
 * other utilities such as DomainUtils. aesCipher resolves the key lazily. A key saved earlier is
 * reused. Otherwise the CORE_DEVICE uuid is tried, and if it fails a random key is made. The
 * choice is saved to preferences so later encrypt and decrypt calls share one key. Identifiers
 * come from session state first, then from a cached preference value, then from DeviceUtils.
 */
package com.renlano.global.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.renlano.framework.base.device.DeviceUtils;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.util.CipherUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.core.cache.SdkSessionState;

import java.security.InvalidKeyException;
import java.util.UUID;

/**
 * Description 设备信息相关类
 */

public class DeviceUtil {
    /**
     * 获取设备型号
     *
     * @return the model of the device
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取Android版本 eg:6.0
     *
     * @return the version number of the device.
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * app版本号
     *
     * @param context Context
     * @return version name
     */
    public static String getAppVersionName(Context context) {
        // Returns null when the package lookup throws, so callers must handle a missing version
        // name.
        String versionName = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.warn("---GlobalDeviceUtil---" + e.getMessage());
        } catch (Exception e) {
            Logger.warn("---GlobalDeviceUtil---" + e.getMessage());
        }
        return versionName;
    }

    public static long getAppVersionCode(Context context) {
        // Stays 0 when the lookup throws, so 0 marks a failed read.
        long code = 0;
        PackageInfo info;
        try {
            PackageManager manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(), 0);
            // From Android P the long code is read, which also carries the major version in its
            // upper 32 bits; older releases only expose the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                code = info.getLongVersionCode();
            } else {
                code = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Logger.warn("---GlobalDeviceUtil---" + e.getMessage());
        }
        return code;
    }

    /**
     * 获取设备标识: 优先取会话中的标识, 否则取缓存的唯一标识
     *
     * @param context Context
     * @return the device identifier
     */
    public static String getDeviceIdentifier(Context context) {
        // A non-empty value held in the session wins; a null or empty one falls through to the
        // cached unique id.
        String phoneNumber = SdkSessionState.getInstance().getPhoneNumber();
        if (!TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        return getUniqueDeviceId(context);
    }

    /**
     * 获取 Android 设备平台类型
     *
     * @return int 机器平台类型
     */
    public static int getPlatformType() {
        // Fixed constant; no device state is read.
        return 2;
    }

    /**
     * 加密
     *
     * @param dataStr 需要进行加密的文本
     * @return encrypt data
     */
    public static String encrypt(String dataStr) {
        return aesCipher(dataStr, true);
    }

    /**
     * 解密
     *
     * @param dataStr 需要进行解密的文本
     * @return decrypt data
     */
    public static String decrypt(String dataStr) {
        return aesCipher(dataStr, false);
    }

    private static String aesCipher(String dataStr, boolean isEncrypt) {
        // A key saved by an earlier call takes priority, so once any key is stored, every later
        // encrypt and decrypt call uses it and can read the other's output.
        String uuid = loadAesKeyUuid();
        if (!TextUtils.isEmpty(uuid)) {
            return isEncrypt ? CipherUtil.encrypt(dataStr, uuid) : CipherUtil.decrypt(dataStr, uuid);
        }
        // With no saved key yet, the CORE_DEVICE uuid is the first candidate; it is null when that
        // preference was never written.
        uuid = getCoreDeviceUuid(AppContext.getContext());
        boolean useUuid = !TextUtils.isEmpty(uuid);
        if (useUuid) {
            // 先试用该 uuid 作为密钥, 不可用时改用随机生成的密钥
            try {
                // The checked call only tests whether the uuid works as a key; its result is
                // discarded and the real operation runs below.
                if (isEncrypt) {
                    CipherUtil.encryptChecked(dataStr, uuid);
                } else {
                    CipherUtil.decryptChecked(dataStr, uuid);
                }
            } catch (InvalidKeyException e) {
                Logger.warn("---GlobalDeviceUtil--- aesByUUID msg : " + e.getMessage());
                useUuid = false;
            }
        }
        if (!useUuid) {
            // A random UUID with its hyphens removed gives a 32-character hex key: 36 characters
            // minus 4 dashes.
            uuid = UUID.randomUUID().toString().replace("-", "");
        }
        // The chosen key is persisted before use, so the next call takes the first branch instead
        // of choosing again.
        saveAesKeyUuid(uuid);
        return isEncrypt ? CipherUtil.encrypt(dataStr, uuid) : CipherUtil.decrypt(dataStr, uuid);
    }

    private static String getCoreDeviceUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CORE_DEVICE", 0);
        return preferences.getString("CORE_DEVICE_UUID_NEW", null);
    }

    private static void saveAesKeyUuid(String uuid) {
        PreferenceUtil.putString(AppContext.getContext(), "preference_param_aes_key_uuid", uuid);
    }

    private static String loadAesKeyUuid() {
        return PreferenceUtil.getString(AppContext.getContext(), "preference_param_aes_key_uuid", null);
    }

    /**
     * 由缓存的广告id和AppsFlyer id获取dfga-udid
     *
     * @return String Dfga Udid
     */
    public static String getDfgaUdid(Context context) {
        // Both cached ids are read from preferences and passed on as they are, possibly empty, to
        // DeviceUtils.
        String advertisingId = PreferenceUtil.getString(context, "preference_param_advertising_id");
        String appsflyerId = PreferenceUtil.getString(context, "preference_param_appsflyer_id");
        return DeviceUtils.getDfgaUdid(context, advertisingId, appsflyerId);
    }

    /**
     * 取缓存的唯一标识
     *
     * @param context Context
     * @return String unique Device Id
     */
    public static String getUniqueDeviceId(Context context) {
        // The preference value wins; when it is empty or missing, DeviceUtils supplies the id.
        String uniqueDeviceId = PreferenceUtil.getString(context, "preference_param_unique_device_id");
        if (!TextUtils.isEmpty(uniqueDeviceId)) {
            return uniqueDeviceId;
        }
        return DeviceUtils.getDeviceUUID(context);
    }
}
