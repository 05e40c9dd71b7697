/*
 * Thin wrappers over ContextCompat, which picks the right framework call for the device's API
 * level when reading a drawable or color by resource id.
 */
package com.renlano.global.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class CompatUtil {

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
