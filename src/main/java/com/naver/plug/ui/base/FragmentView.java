/*
 * Gives every screen a FrameLayout base plus an arguments Bundle that a caller sets before adding
 * the view and the view reads back later; the Bundle is kept as the same reference.
 */
package com.naver.plug.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * A screen of the plug-in: a view that PlugFragmentManager adds under a tag. It inflates its layout
 * into itself and starts and stops its work in onAttachedToWindow / onDetachedFromWindow.
 */
public class FragmentView extends FrameLayout {
    private Bundle arguments;

    public FragmentView(Context context) {
        super(context);
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}
