/*
 * Process-wide key-value store over one private preferences file. init must run with the
 * Application before getInstance, which returns null until then, and a second init replaces the
 * instance. Writes use apply, so they reach disk in the background, and get returns "" for an
 * absent key.
 */
package soltetec.anysdk.common.base.cache;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 游戏的基础参数（game_id、game_key），保存在应用的SharedPreferences中
 */
public class BaseCache {

    private static final String NAME = "dps_base_cache";
    private static BaseCache sInstance;

    private final SharedPreferences mPreferences;

    private BaseCache(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void init(Application application) {
        sInstance = new BaseCache(application);
    }

    public static BaseCache getInstance() {
        return sInstance;
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return mPreferences.getString(key, "");
    }
}
