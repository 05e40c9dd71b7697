package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The plug-in's window: its contents are drawn with the window alpha the opacity bar sets, so the
 * game shows through.
 */
public class TransparentGlinkLayout extends FrameLayout {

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
}
