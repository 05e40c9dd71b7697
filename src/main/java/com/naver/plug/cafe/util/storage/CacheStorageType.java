/*
 * Cache subfolder types, each holding its folder name under the cache root.
 */
package com.naver.plug.cafe.util.storage;

/**
 * The plug-in's cache directories, under its cache root.
 */
public enum CacheStorageType {
    IMAGE("image"),
    VIDEO("video");

    /**
     * Package-visible so CacheStorage can read it directly.
     */
    final String directoryName;

    CacheStorageType(String directoryName) {
        this.directoryName = directoryName;
    }
}
