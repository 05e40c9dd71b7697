/*
 * Stand-in for the game SDK's modified copy of Google's expansion downloader (no artifact): it asks Google Play's
 * licensing server for the app's expansion files. That licence server can't be had here, and its stand-in always
 * refuses: the listener hears NOT_LICENSED on the main thread.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ObbDownLoadClient {
    /** The licensing policy's refusal. */
    public static final int NOT_LICENSED = 0x0231;

    public void getObbFileInfo(Activity activity, String key, String deviceId, final IDownLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.failed(NOT_LICENSED));
    }
}
