/*
 * Frame layout for the plug-in window that maps a 0 to 255 opacity onto the view's alpha. It
 * refuses any touch event that carries the pass-on source bit, so none of its children receive
 * that event.
 */
package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The plug-in's window: its contents are drawn with the window alpha the opacity bar sets, so the
 * game shows through. A touch that the see-through plug view passed on to the game's window comes
 * back through this layout: it is let by, so the game's views under the plug-in get it.
 */
public class TransparentGlinkLayout extends FrameLayout {
    /** The source bit that marks a passed-on copy; no input device has it. */
    public static final int PASSED_ON = 0x80000;

    public TransparentGlinkLayout(Context context) {
        super(context);
    }

    public TransparentGlinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param alpha 0 (see-through) to 255 (opaque)
     */
    public void setWindowAlpha(int alpha) {
        // The value is clamped before dividing, so 300 becomes 1.0, -5 becomes 0.0, and 128 gives
        // about 0.502.
        setAlpha(Math.max(0, Math.min(alpha, 255)) / 255f);
    }

    /**
     * The source test runs first, so a marked event never reaches the children and is reported as
     * unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The passed-on copy, and the cancel that the copy's down sends to the plug view, carry the mark.
        return !event.isFromSource(PASSED_ON) && super.dispatchTouchEvent(event);
    }
}
