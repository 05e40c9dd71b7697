/*
 * Callbacks that a detector makes: drag deltas, the fling start point and velocity, and a pinch
 * factor around its focus.
 */
package com.naver.plug.cafe.ui.widget.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    /**
     * Velocities arrive negated, in the scroll direction of the content.
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
