/*
 * Opens its preferences file lazily: every write calls init first, so the file is fetched on first
 * use and reused after that. clear removes every key in the file, and both writes use apply, which
 * saves to disk in the background.
 */
package soltetec.anysdk.common.base.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 渠道账号信息的缓存
 */
public class SharePreferencesCache {

    private static final String NAME = "dps_anysdk_cache";

    private final Context mContext;
    private SharedPreferences mPreferences;

    public SharePreferencesCache(Context context) {
        mContext = context;
    }

    public void init() {
        if (mPreferences == null) {
            mPreferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    public void clear() {
        init();
        mPreferences.edit().clear().apply();
    }

    public void putString(String key, String value) {
        init();
        mPreferences.edit().putString(key, value).apply();
    }
}
