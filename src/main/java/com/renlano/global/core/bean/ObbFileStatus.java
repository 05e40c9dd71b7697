/*
 * Immutable pair of an expansion file's name and a match flag; the constructor keeps only the name
 * from ObbFileInfo, not the info object itself.
 */
package com.renlano.global.core.bean;

import com.google.android.vending.expansion.downloader.ObbFileInfo;

import lombok.Getter;

/**
 * An expansion file the store lists, and whether the copy on the device matches it.
 */
@Getter
public class ObbFileStatus {
    private final String fileName;
    private final boolean matching;

    public ObbFileStatus(ObbFileInfo info, boolean matching) {
        this.fileName = info.getFileName();
        this.matching = matching;
    }
}
