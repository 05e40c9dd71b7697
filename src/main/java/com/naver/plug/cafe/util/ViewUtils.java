/*
 * Layout helpers that work in pixels: a density conversion, and in-place changes to a view's size
 * and margins that are applied with setLayoutParams.
 */
package com.naver.plug.cafe.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    public static int dpToPx(float dp) {
        // Uses the system display density and rounds to the nearest pixel; at density 2.75, 10 dp
        // gives 27.5 and then 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Sets the view's layout width and height in pixels (or MATCH_PARENT/WRAP_CONTENT). */
    public static void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no params yet gets plain ViewGroup.LayoutParams, which carry no margins.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Reassigning the params is what makes the view request a new layout.
        view.setLayoutParams(params);
    }

    /** Sets the margins in pixels; -1 keeps that side's margin. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Requires the view to already have MarginLayoutParams; a view with none or with plain
        // params throws here.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Because -1 means "keep", a margin of -1 can't be set through this method.
        params.setMargins(left == -1 ? params.leftMargin : left, top == -1 ? params.topMargin : top,
                right == -1 ? params.rightMargin : right, bottom == -1 ? params.bottomMargin : bottom);
        view.setLayoutParams(params);
    }
}
