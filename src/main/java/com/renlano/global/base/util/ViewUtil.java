/*
 * Reads a view's laid-out size and converts dp to pixels for the screen's density.
 */
package com.renlano.global.base.util;

import android.content.Context;
import android.view.View;

/**
 * Sizes of a view that has been laid out.
 */
public class ViewUtil {

    public static int getViewWidth(View view) {
        // 0 until the first layout pass.
        return view.getWidth();
    }

    public static int getViewHeight(View view) {
        return view.getHeight();
    }

    public static int dp2px(Context context, float dp) {
        // Rounded to nearest: at density 2.75, 16 dp gives 44 px, and 10 dp gives 27.5, rounded up
        // to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
