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
    private long lastEventTime = -1;
    private int lastAction = -1;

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
        setAlpha(Math.max(0, Math.min(alpha, 255)) / 255f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The passed-on copy keeps the time and action of the touch it copies; the cancel that
        // the copy's down sends to the plug view keeps its time.
        if (event.getEventTime() == lastEventTime && (event.getActionMasked() == lastAction
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            return false;
        }
        lastEventTime = event.getEventTime();
        lastAction = event.getActionMasked();
        return super.dispatchTouchEvent(event);
    }
}
