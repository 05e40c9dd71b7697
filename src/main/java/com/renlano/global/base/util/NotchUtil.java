/*
 * Checks for a display cutout through the decor view's root window insets.
 */
package com.renlano.global.base.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class NotchUtil {

    /**
     * @return whether the screen has a cutout; known from Android 9 on, once the window is attached
     */
    public static boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Null until the decor view is attached to a window, so a call from onCreate reads false
        // even on a notched screen; call it once the view is attached to get the real answer.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
