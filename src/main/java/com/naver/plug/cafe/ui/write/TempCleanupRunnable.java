/*
 * Deletes every file with a jpeg extension from the resize temp directory and logs each path;
 * files with any other extension stay.
 */
package com.naver.plug.cafe.ui.write;

import android.content.Context;
import android.text.TextUtils;

import com.naver.plug.cafe.util.FileUtils;

import java.io.File;

final class TempCleanupRunnable implements Runnable {
	private final Context context;

	private TempCleanupRunnable(Context context) {
		this.context = context;
	}

	public static Runnable create(Context context) {
		return new TempCleanupRunnable(context);
	}

	@Override
	public void run() {
		File cacheDir = ImageResizeTask.getTempDir(context);
		// listFiles returns null when the directory is missing or unreadable, and nothing is
		// deleted then.
		if (cacheDir != null && cacheDir.listFiles() != null) {
			for (File file : cacheDir.listFiles()) {
				if (TextUtils.equals(FileUtils.getExtension(file), "jpeg")) {
					ImageResizeTask.LOG.log("delete temporary file: " + file.getAbsolutePath());
					file.delete();
				}
			}
		}
	}
}
