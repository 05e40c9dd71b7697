package com.naver.plug.cafe.configure;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes of the plug-in's window: its width and height in pixels, and design sizes (dp) turned into pixels.
 */
public class ViewSizer {
    public final int width;
    public final int height;
    private final float density;

    public ViewSizer(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
    }

    public int toPixels(int dp) {
        return Math.round(dp * density);
    }

    /** Sets the view's size from design sizes; MATCH_PARENT and WRAP_CONTENT pass through. */
    public void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int w = width < 0 ? width : toPixels(width);
        int h = height < 0 ? height : toPixels(height);
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        } else {
            params.width = w;
            params.height = h;
        }
        view.setLayoutParams(params);
    }
}
