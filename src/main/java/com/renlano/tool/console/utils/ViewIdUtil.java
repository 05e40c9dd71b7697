/*
 * Assigns the given id to a view unchanged, with no checks.
 */
package com.renlano.tool.console.utils;

import android.view.View;

/**
 * 代码构建的布局使用的view id
 */
public class ViewIdUtil {

    public static void setViewId(View view, int id) {
        view.setId(id);
    }
}
