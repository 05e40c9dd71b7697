/*
 * A uniform scrolling interface, chosen by platform level, so that FlingRunnable can drive a fling
 * the same way everywhere.
 */
package com.naver.plug.cafe.ui.widget.photoview.scroller;

import android.content.Context;
import android.os.Build;

public abstract class AbstractScroller {

    /**
     * OverScroller where the platform has it (API 9+), the plain Scroller before.
     */
    public static AbstractScroller getScroller(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new LegacyScrollerAdapter(context);
        }
        return new OverScrollerAdapter(context);
    }

    /**
     * overX and overY allow overscroll past the range; the photo view passes 0 for both.
     */
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                               int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    /**
     * FlingRunnable keeps posting only while this returns true, and reads the new position
     * afterwards.
     */
    public abstract boolean computeScrollOffset();

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
