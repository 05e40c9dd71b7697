/*
 * Contract for a detector that consumes touch events and reports drags, flings and scaling to a
 * listener.
 */
package com.naver.plug.cafe.ui.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
