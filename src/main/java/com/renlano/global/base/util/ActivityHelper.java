/*
 * Sets the activity's window to lay out into the display cutout along the short edges; before
 * Android 9 it does nothing.
 */
package com.renlano.global.base.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class ActivityHelper {

    /**
     * Lets the window draw into the cutout along the short edges (Android 9 on).
     */
    public static void adaptNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Changing the params alone doesn't update the window; setAttributes below applies
            // them.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
