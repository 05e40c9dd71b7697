/*
 * Turns design sizes in dp into pixels, using the screen density read once at construction, and
 * applies them to views. The window's own size is match-parent both ways.
 */
package com.naver.plug.cafe.configure;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes of the plug-in's window: the size of its content, and design sizes (dp) turned into pixels.
 */
public class ViewSizer {
    /** The window fills the host's content, so the plug-in's content takes the space under the toolbar. */
    public final int width = ViewGroup.LayoutParams.MATCH_PARENT;
    public final int height = ViewGroup.LayoutParams.MATCH_PARENT;
    private final float density;

    public ViewSizer(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public int toPixels(int dp) {
        // Rounded to the nearest pixel: 48 dp at density 2.75 is 132 px, and 10 dp at 1.5 is 15
        // px.
        return Math.round(dp * density);
    }

    /** Sets the view's size from design sizes; MATCH_PARENT and WRAP_CONTENT pass through. */
    public void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Negative values are the constants MATCH_PARENT (-1) and WRAP_CONTENT (-2) and pass
        // unchanged; 0 and positive values are taken as dp.
        int w = width < 0 ? width : toPixels(width);
        int h = height < 0 ? height : toPixels(height);
        // A view with no params yet gets plain ViewGroup.LayoutParams; existing params keep their
        // type and other fields, and only the size changes.
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        } else {
            params.width = w;
            params.height = h;
        }
        view.setLayoutParams(params);
    }
}
