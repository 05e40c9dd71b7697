/*
 * Converts dp to pixels by the display density, rounding half up. At density 2.75, 10 dp is 27.5 +
 * 0.5, which truncates to 28 px.
 */
package com.renlano.activity.manager;

import android.content.Context;

public class DensityUtils {

    private static final DensityUtils INSTANCE = new DensityUtils();

    public static DensityUtils getInstance() {
        return INSTANCE;
    }

    public int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
