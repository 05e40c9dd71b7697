/*
 * Static logging helpers that send every message of the simulated billing service to Logcat under
 * one tag, so they can be filtered together.
 */
package com.solsalor.sdk.test.billing;

import android.util.Log;

/**
 * Log of the simulated billing service.
 */
final class FSdkTestLog {

	private static final String TAG = "FlexionSdkTest";

	private FSdkTestLog() {
	}

	static void debug(String message) {
		Log.d(TAG, message);
	}

	static void info(String message) {
		Log.i(TAG, message);
	}

	static void warn(String message) {
		Log.w(TAG, message);
	}

	static void error(String message, Throwable t) {
		Log.e(TAG, message, t);
	}
}
