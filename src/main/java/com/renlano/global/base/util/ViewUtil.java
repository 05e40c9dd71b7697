package com.renlano.global.base.util;

import android.view.View;

/**
 * Sizes of a view that has been laid out.
 */
public class ViewUtil {

    public static int getViewWidth(View view) {
        return view.getWidth();
    }

    public static int getViewHeight(View view) {
        return view.getHeight();
    }
}
