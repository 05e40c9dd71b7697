/*
 * Resolves the plug-in's cache folders under the app cache dir. Each call builds the path again
 * and creates any missing folders before returning it.
 */
package com.naver.plug.cafe.util.storage;

import com.naver.glink.android.sdk.SdkConfig;

import java.io.File;

/**
 * The plug-in's cache directories: the root "glink" in the app's cache dir, and one directory per type in it.
 */
public class CacheStorage {
    /**
     * Stateless shared instance; every call recomputes the path from SdkConfig's context.
     */
    private static final CacheStorage INSTANCE = new CacheStorage();

    public static CacheStorage getInstance() {
        return INSTANCE;
    }

    /** The directory of the type, created if absent; a null type gives the root. */
    public File getDirectory(CacheStorageType type) {
        File root = new File(SdkConfig.getContext().getCacheDir(), "glink");
        // IMAGE resolves to glink/image under the cache dir; null resolves to glink itself.
        File directory = type == null ? root : new File(root, type.directoryName);
        // Also creates glink when it is missing. The result is not checked, so the returned File
        // may still not exist if creation fails.
        directory.mkdirs();
        return directory;
    }
}
