/*
 * Holds one wrapper for the whole process. getInstance and getContext return the same object, and
 * both return null until init runs.
 */
package com.renlano.global.base;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The application context of the global SDK, set once by init when the app starts.
 */
public class AppContext extends ContextWrapper {

    private static AppContext sInstance;

    private AppContext(Context base) {
        super(base);
    }

    public static void init(Context context) {
        // Wraps the application context rather than the one passed in, so a static reference never
        // holds an Activity. Calling init again replaces the wrapper.
        sInstance = new AppContext(context.getApplicationContext());
    }

    public static AppContext getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }
}
