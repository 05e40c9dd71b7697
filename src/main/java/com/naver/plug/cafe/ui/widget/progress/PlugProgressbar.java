/*
 * Large indeterminate spinner. Both constructors end in the same setup, so it animates without any
 * progress value being set.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner shown while a page's image loads.
 */
public class PlugProgressbar extends ProgressBar {

    public PlugProgressbar(Context context) {
        this(context, null);
    }

    public PlugProgressbar(Context context, AttributeSet attrs) {
        // The third argument is the default style attribute, so an instance made in code still
        // gets the platform's large spinner look.
        super(context, attrs, android.R.attr.progressBarStyleLarge);
        setIndeterminate(true);
    }
}
