/*
 * Builds the two console backgrounds from ResManager sizes and colors, so app resources with the
 * matching KEY_* names restyle them.
 */
package com.renlano.tool.console.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

/**
 *
 * Drawable工具类
 */

public class DrawableUtil {

    /**
     * 打开/关闭Console显示的按钮背景
     *
     * @param ctx context
     * @return GradientDrawable
     */
    public static GradientDrawable getConsoleButtonBackground(Context ctx) {
        // getDimen returns pixels truncated to int; with the 80dp default at density 2.0, the
        // width is 160.
        int width = ResManager.getInstance().getDimen(ctx, Const.KEY_DIMEN_CONSOLE_BTN_WIDTH);
        int height = ResManager.getInstance().getDimen(ctx, Const.KEY_DIMEN_CONSOLE_BTN_HEIGHT);
        int radius = ResManager.getInstance().getDimen(ctx, Const.KEY_DIMEN_CONSOLE_BTN_RADIUS);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setSize(width, height);
        gradientDrawable.setCornerRadius(radius);
        // If no color resource exists and ResManager.init has not run, getColor returns -1, which
        // paints opaque white.
        gradientDrawable.setColor(ResManager.getInstance().getColor(ctx, Const.KEY_COLOR_GREEN));
        return gradientDrawable;
    }

    /**
     * 获取Console主面板背景
     *
     * @param ctx context
     * @return ShapeDrawable
     */
    public static ShapeDrawable getConsoleBackground(Context ctx) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        //设置描边宽度
        int divider = ResManager.getInstance().getDimen(ctx, Const.KEY_DIMEN_DIVIDER);
        // Stroke width and color both go on the shape's single Paint, so the color set next
        // applies to everything that Paint draws.
        shapeDrawable.getPaint().setStrokeWidth(divider);
        //设置描边颜色
        shapeDrawable.getPaint().setColor(ResManager.getInstance().getColor(ctx, Const.KEY_COLOR_GRAY_DEEP));
        return shapeDrawable;
    }
}
