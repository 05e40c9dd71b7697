/*
 * Extracts the pointer index bits from a packed action; for example, 0x0105 (pointer 1 going down)
 * yields 1.
 */
package com.naver.plug.cafe.ui.widget.photoview;

import android.view.MotionEvent;

public class PointerUtils {

    /**
     * Index of the pointer that an ACTION_POINTER_DOWN/UP action refers to.
     */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
