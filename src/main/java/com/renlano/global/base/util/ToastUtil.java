/*
 * Shows short toasts from any thread by posting them to a handler on the main looper. It uses the
 * application context, so a toast doesn't depend on an activity staying alive.
 */
package com.renlano.global.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renlano.global.base.AppContext;

/**
 * Short toasts on the application context, posted to the main thread.
 */
public class ToastUtil {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        // Posted even when already on the main thread, so the toast appears after the current
        // message finishes.
        HANDLER.post(() -> Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showErrorToast(String msg) {
        show(msg);
    }
}
