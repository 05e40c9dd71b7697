/*
 * Reads map values by key as a string, int or boolean, and never fails on missing or odd values.
 */
package soltetec.anysdk.common.base.utils;

import java.util.HashMap;

/**
 * 游戏传入的参数表，按类型读取值
 */
public class AnyHashMap<K, V> extends HashMap<K, V> {

    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * A Number is cut by intValue, so 3.9 gives 3; other values are parsed after trimming, so " 12
     * " gives 12, while "12.5" or a missing key gives 0.
     */
    public int getint(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getboolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(getString(key).trim());
    }
}
