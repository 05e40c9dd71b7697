/* Stand-in for the game SDK's modified copy of Google's expansion downloader (no artifact): one expansion file that Google Play lists. */
package com.google.android.vending.expansion.downloader;

public class ObbFileInfo {
    private final String mFileName;
    private final long mFileSize;
    private final String mFileUrl;

    public ObbFileInfo(String fileName, long fileSize, String fileUrl) {
        mFileName = fileName;
        mFileSize = fileSize;
        mFileUrl = fileUrl;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getFileUrl() {
        return mFileUrl;
    }
}
