/*
 * Wraps a platform ScaleGestureDetector around the inherited multi-pointer detector. Every event
 * goes to the scale detector first, then to the superclass.
 */
package com.naver.plug.cafe.ui.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * {@link MultiPointerGestureDetector} that also reports two-finger pinches as {@link OnGestureListener#onScale}.
 */
public class PinchGestureDetector extends MultiPointerGestureDetector {

    private final ScaleGestureDetector scaleDetector;

    public PinchGestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A bad factor is dropped before it reaches the matrix; returning false lets the
                // platform detector keep accumulating the change until a usable factor comes.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Feeding the scale detector first keeps isScaling current when the superclass reports a
        // drag, which the attacher checks before panning.
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
