/*
 * Maps each SDK cache item to a fixed file name under the app's cache, files or external cache
 * directory, or to a bundled asset. Reading and writing are delegated to FileCacheUtil. Every save
 * uses writeCacheAsync. Three of the five loads are asynchronous and report through a callback,
 * while the config and translation loads return their result directly. The single instance holds
 * no state and is created by the holder class on the first getInstance call.
 */
package com.renlano.global.core.cache;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renlano.global.core.bean.CountryCodeBean;
import com.renlano.global.core.bean.GetConfigBean;
import com.renlano.global.core.utils.FileCacheUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 内部缓存的磁盘与 Asset 读写。
 * <p>
 * 单例模式，延迟加载。
 *
 * @see SdkSessionState 运行时内存状态，与本类的磁盘/Asset 读写互补
 */
public class SdkCacheStore  {

    /**
     * The JVM initializes the holder class only on first access, which gives lazy, thread-safe
     * creation without locks.
     */
    private static class InstanceHolder {
        private static SdkCacheStore instance = new SdkCacheStore();
    }

    private SdkCacheStore() {
    }

    public static SdkCacheStore getInstance() {
        return InstanceHolder.instance;
    }

    // --------------------------------------------------------------------
    // File references — 集中管理
    // --------------------------------------------------------------------

    private File cacheDirFile(Context context, String name) {
        // Resolves names inside the app-private cache directory, which the system may clear when
        // storage runs low.
        return new File(context.getCacheDir(), name);
    }

    private File filesDirFile(Context context, String name) {
        // Resolves names inside the app-private files directory, which the system does not clear
        // on its own.
        return new File(context.getFilesDir(), name);
    }

    private File externalCacheFile(Context context, String name) {
        // getExternalCacheDir can return null when external storage is unavailable. File then
        // resolves the bare name against the current directory.
        return new File(context.getExternalCacheDir(), name);
    }

    private InputStream openAsset(Context context, String name) {
        try {
            // Returns null instead of throwing when the asset is missing or unreadable, after
            // printing the stack trace.
            return context.getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // --------------------------------------------------------------------
    // SDKInitCache_2.2.1 — cacheDir，缓存 GetConfigBean
    // --------------------------------------------------------------------

    public GetConfigBean loadGetConfig(Context context) {
        // Reads on the calling thread, unlike the other file-based loads.
        return FileCacheUtil.readCache(cacheDirFile(context, "SDKInitCache_2.2.1"), GetConfigBean.class);
    }

    public void saveGetConfig(Context context, GetConfigBean data) {
        FileCacheUtil.writeCacheAsync(cacheDirFile(context, "SDKInitCache_2.2.1"), data);
    }

    // --------------------------------------------------------------------
    // SuperPrismGames_CountryCodeCache — externalCacheDir，缓存国家编码
    // --------------------------------------------------------------------

    public void loadCountryCode(Context context, FileCacheUtil.Callback<CountryCodeBean> callback) {
        FileCacheUtil.readCacheAsync(externalCacheFile(context, "SuperPrismGames_CountryCodeCache"), CountryCodeBean.class, callback);
    }

    public void saveCountryCode(Context context, CountryCodeBean data) {
        FileCacheUtil.writeCacheAsync(externalCacheFile(context, "SuperPrismGames_CountryCodeCache"), data);
    }

    // --------------------------------------------------------------------
    // SuperPrismGames_LoggedEvents — cacheDir，事件列表
    // --------------------------------------------------------------------

    public void loadLoggedEvents(Context context, FileCacheUtil.Callback<List<String>> callback) {
        // The anonymous TypeToken subclass keeps the generic List<String> type at runtime, so the
        // element type survives erasure when the list is rebuilt.
        FileCacheUtil.readCacheAsync(cacheDirFile(context, "SuperPrismGames_LoggedEvents"), new TypeToken<List<String>>() {}.getType(), callback);
    }

    public void saveLoggedEvents(Context context, List<String> data) {
        FileCacheUtil.writeCacheAsync(cacheDirFile(context, "SuperPrismGames_LoggedEvents"), data);
    }

    // --------------------------------------------------------------------
    // SuperPrismGames_IpLocationData — filesDir
    // --------------------------------------------------------------------

    public void loadIpLocation(Context context, FileCacheUtil.Callback<HashMap<String, String>> callback) {
        FileCacheUtil.readCacheAsync(filesDirFile(context, "SuperPrismGames_IpLocationData"), new TypeToken<HashMap<String, String>>() {}.getType(), callback);
    }

    /**
     * Accepts any Map, while loadIpLocation reads the same file back as a HashMap.
     */
    public void saveIpLocation(Context context, Map<String, String> map) {
        FileCacheUtil.writeCacheAsync(filesDirFile(context, "SuperPrismGames_IpLocationData"), map);
    }

    // --------------------------------------------------------------------
    // translate_language.json — assets
    // --------------------------------------------------------------------

    public Map<String, String> loadTranslations(Context context) {
        InputStream is = openAsset(context, "translate_language.json");
        // A missing asset passes a null stream on to readCacheFromStream.
        return FileCacheUtil.readCacheFromStream(is, new TypeToken<Map<String, String>>() {}.getType());
    }
}
