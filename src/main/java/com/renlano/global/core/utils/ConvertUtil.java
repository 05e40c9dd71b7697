/*
 * Turns the server's numeric login type ids and share platform ids into names, icon resource names
 * and localized "app not installed" hints, and parses the config's list of login type ids. Every
 * name lookup goes through getTypeName, so an unknown id yields "" everywhere and callers test for
 * the empty string. The remaining helpers pass through to DateUtil and JsonUtils, or copy an
 * IpLocationResult into a map.
 */
package com.renlano.global.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.DateUtil;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.core.bean.IpLocationResult;
import com.renlano.global.login.LoginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Login type ids of the server (GetConfigBean.loginTypes, LoginBean.loginType): 0 guest, 7 phone,
 * 13 migration code, the others a third-party platform; their names are the LoginType strings.
 */
public class ConvertUtil {

    /**
     * The array index is the login type id, so entries must never be moved or removed. The 15
     * entries cover ids 0 to 14, with "phone" at 7 and "migration" at 13.
     */
    private static final String[] TYPE_NAMES = {"guest", LoginType.Facebook, LoginType.Google,
            LoginType.GooglePlay, LoginType.HW, LoginType.WECHAT, LoginType.VK, "phone", LoginType.NAVER,
            LoginType.LINE, LoginType.TWITTER, LoginType.MAILRU, LoginType.YANDEX, "migration", LoginType.INFIPLAY};

    /**
     * @return the type's name, "" for an unknown type
     */
    public static String getTypeName(int loginType) {
        // A bounds check replaces an array exception. For example, 7 gives "phone", while -1 or 15
        // give "".
        return loginType >= 0 && loginType < TYPE_NAMES.length ? TYPE_NAMES[loginType] : "";
    }

    @LoginType
    public static String getThirdType(int loginType) {
        return getTypeName(loginType);
    }

    public static String getThirdName(int loginType) {
        return getTypeName(loginType);
    }

    public static String getThirdTypeName(int loginType) {
        return getTypeName(loginType);
    }

    public static String toThirdTypeName(int loginType) {
        return getTypeName(loginType);
    }

    public static String toLoginTypeName(int loginType) {
        return getTypeName(loginType);
    }

    /**
     * @return the drawable name of the type's icon, "" for an unknown type
     */
    public static String getIconName(int loginType) {
        String name = getTypeName(loginType);
        // Example: id 0 gives "global_lib_login_icon_guest". An unknown id gives "" rather than
        // the bare prefix.
        return name.isEmpty() ? "" : "global_lib_login_icon_" + name;
    }

    /**
     * @param loginTypes the config's comma-separated ids, e.g. "0,1,2,13"
     */
    public static List<Integer> convertLoginTypes(String loginTypes) {
        List<Integer> list = new ArrayList<>();
        if (TextUtils.isEmpty(loginTypes)) {
            return list;
        }
        // Each piece is trimmed, so "0, 7" gives [0, 7]. split drops a trailing comma, but an
        // empty or non-numeric piece, as in "0,,7", makes parseInt throw NumberFormatException.
        for (String type : loginTypes.split(",")) {
            list.add(Integer.parseInt(type.trim()));
        }
        return list;
    }

    public static String getShareChannel(int sharePlatform) {
        // Any id not listed, 0 included, gives "". uninstallHint then returns "" for it as well.
        switch (sharePlatform) {
            case 1: // the share ids of PlatformFactory
                return "facebook";
            case 3:
                return "twitter";
            case 16:
                return "instagram";
            case 9:
                return "vk";
            case 12:
                return "wechat";
            default:
                return "";
        }
    }

    /**
     * @return the hint that the share platform's app is missing, "" for an unknown platform
     */
    public static String getUninstallHint(Context context, int sharePlatform) {
        return uninstallHint(context, getShareChannel(sharePlatform));
    }

    /**
     * @return the hint that the login type's app is missing, "" for an unknown type
     */
    public static String getUninstallTip(Context context, int loginType) {
        return uninstallHint(context, getTypeName(loginType));
    }

    private static String uninstallHint(Context context, String name) {
        // The localized pattern receives the name as its argument, e.g. "facebook" for share id 1.
        // An empty name skips the resource lookup and gives "".
        return name.isEmpty() ? "" : String.format(ResourceUtil.getString(context, "global_lib_app_uninstall"), name);
    }

    public static HashMap<String, String> toLocationMap(IpLocationResult result) {
        // The result must not be null. Its values are copied as they are, nulls included.
        HashMap<String, String> map = new HashMap<>();
        map.put("countryAbbr", result.getCountryAbbr());
        map.put("country", result.getCountry());
        map.put("province", result.getProvince());
        map.put("city", result.getCity());
        return map;
    }

    /**
     * @return now in seconds
     */
    public static long getTimestamp() {
        return DateUtil.getCurrentTime();
    }

    public static String toJson(Object object) {
        return JsonUtils.toJson(object);
    }
}
