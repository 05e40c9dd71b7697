/*
 * Turns touch gestures on a PhotoView into an image matrix. Touches go from onTouch to a
 * pinch-and-drag detector, which calls back onDrag, onFling and onScale, and to a platform tap
 * detector for single and double taps. Every change edits the user matrix and then runs
 * checkAndDisplayMatrix, which shifts the image so it stays centred or covering and records which
 * horizontal edge is reached. That edge state later decides whether the parent view may take over
 * a drag. Flings run as a self-posting runnable that cancelFling and update stop.
 */
package com.naver.plug.cafe.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.naver.plug.cafe.ui.widget.photoview.gestures.GestureDetector;
import com.naver.plug.cafe.ui.widget.photoview.gestures.OnGestureListener;
import com.naver.plug.cafe.ui.widget.photoview.gestures.PinchGestureDetector;
import com.naver.plug.cafe.ui.widget.photoview.scroller.AbstractScroller;

/**
 * Drives a {@link PhotoView}: the base matrix fits the drawable to the view (centre, inside), the
 * user matrix holds zoom and pan, and their product is the image matrix. Drags and flings are kept
 * inside the image bounds.
 */
class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

    /**
     * Scales are measured on the user matrix, so 1.0 is the fitted size and 3.0 is three times
     * that.
     */
    static final float MIN_SCALE = 1.0f;
    static final float MID_SCALE = 1.75f;
    static final float MAX_SCALE = 3.0f;

    /**
     * Records which horizontal edges of the image rest on the view's edges, as set by
     * checkMatrixBounds.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView imageView;
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;

    /**
     * drawMatrix and displayRect are reused buffers: methods that return them hand back the same
     * object each time, overwritten on the next call.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private int scrollEdge = EDGE_BOTH;
    /**
     * Holds the latest fling so that cancelFling can stop it.
     */
    private FlingRunnable currentFling;

    private PhotoView.OnViewTapListener viewTapListener;
    private PhotoView.OnScaleChangeListener scaleChangeListener;

    PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        Context context = imageView.getContext();
        // This takes the view's touch listener slot, so any listener set on the view afterwards
        // replaces this one.
        imageView.setOnTouchListener(this);

        scaleDragDetector = new PinchGestureDetector(context);
        scaleDragDetector.setOnGestureListener(this);

        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Steps through mid, max and back to the fitted scale.
                float scale = getScale();
                // Example: at 1.2 a double tap goes to 1.75, at 2.0 it goes to 3.0, and at 3.0 it
                // goes back to 1.0, each time around the tap point.
                if (scale < MID_SCALE) {
                    setScale(MID_SCALE, e.getX(), e.getY());
                } else if (scale < MAX_SCALE) {
                    setScale(MAX_SCALE, e.getX(), e.getY());
                } else {
                    setScale(MIN_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    void setOnViewTapListener(PhotoView.OnViewTapListener listener) {
        viewTapListener = listener;
    }

    void setOnScaleChangeListener(PhotoView.OnScaleChangeListener listener) {
        scaleChangeListener = listener;
    }

    float getScale() {
        suppMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        // This is the length of the scaled x axis, so a matrix without rotation or skew simply
        // gives scaleX.
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    void setScale(float scale, float focusX, float focusY) {
        float old = getScale();
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        // setScale replaces the whole user matrix, so any pan is dropped and the bounds check
        // re-centres the image.
        suppMatrix.setScale(scale, scale, focusX, focusY);
        checkAndDisplayMatrix();
        // Example: from 1.0, a request of 5 is clamped to 3 and the listener gets a factor of 3.
        // An unchanged scale reports nothing.
        if (scaleChangeListener != null && old != scale) {
            scaleChangeListener.onScaleChange(scale / old, focusX, focusY);
        }
    }

    /**
     * Refits the drawable after it or the view's size changed; zoom and pan start over.
     */
    void update() {
        cancelFling();
        updateBaseMatrix(imageView.getDrawable());
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    void cancelFling() {
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    RectF getDisplayRect() {
        return getDisplayRect(getDrawMatrix());
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the event is left unhandled, so the view's own touch handling runs
        // instead.
        if (imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Keep the pager and drag parent off until a drag reaches an edge of the image.
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // A new finger stops any fling so the image holds still under it.
            cancelFling();
        }
        // The tap detector sees every event too, but only the drag detector's answer is returned.
        boolean handled = scaleDragDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Panning is skipped while a pinch is in progress.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        // At an edge (or not zoomed at all) the parent may take the gesture over, e.g. to page.
        ViewParent parent = imageView.getParent();
        // Example: with EDGE_LEFT, a finger moving right by at least 1 px would pull past the left
        // edge, so the parent may intercept. EDGE_NONE never releases the gesture.
        if (parent != null && (scrollEdge == EDGE_BOTH
                || (scrollEdge == EDGE_LEFT && dx >= 1f)
                || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Velocities arrive negated from the detector, which matches the scroll coordinates that
        // FlingRunnable works in.
        currentFling = new FlingRunnable(imageView.getContext());
        currentFling.fling(getImageViewWidth(), getImageViewHeight(), (int) velocityX, (int) velocityY);
        imageView.postOnAnimation(currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Example: at 2.5, a factor of 1.5 aims at 3.75, which is clamped to 3, so only 1.2 is
        // applied and reported.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        if (target == scale) {
            return;
        }
        float factor = target / scale;
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
        if (scaleChangeListener != null) {
            scaleChangeListener.onScaleChange(factor, focusX, focusY);
        }
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the user matrix after the fit, so zoom and pan work in view
        // coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the matrix. With no drawable this returns
        // null, which callers treat as nothing to lay out.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplayMatrix() {
        if (checkMatrixBounds()) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    /**
     * Centres a side that is smaller than the view and keeps a larger side covering the view.
     */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        final float height = rect.height();
        final float width = rect.width();
        final int viewHeight = getImageViewHeight();
        final int viewWidth = getImageViewWidth();
        float deltaX = 0;
        float deltaY = 0;

        // Example: in a view 1000 tall, an image 600 tall at top 100 gives deltaY 100, moving its
        // top to 200. An image 1500 tall at top 50 gives -50.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        // The same rule applies sideways, and the branch taken also records the edge state that
        // onDrag reads.
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }

        // The correction goes into the user matrix itself, so the next gesture starts from the
        // corrected position.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void updateBaseMatrix(Drawable d) {
        baseMatrix.reset();
        // With no drawable, or no intrinsic size, the base matrix stays the identity.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getImageViewWidth(), getImageViewHeight());
        // Example: a 2000x1000 drawable in a 1000x1000 content area is scaled by 0.5 to 1000x500
        // and moved down by 250.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private int getImageViewWidth() {
        // Padding is excluded because ImageView draws the image matrix inside the padding box.
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /**
     * Scrolls the user matrix along a fling; the scroller works in "scroll" coordinates, the
     * negated left/top of the displayed image.
     */
    private class FlingRunnable implements Runnable {

        private final AbstractScroller scroller;
        private int currentX;
        private int currentY;

        FlingRunnable(Context context) {
            scroller = AbstractScroller.getScroller(context);
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // Scroll position is the negated image offset: in a view 1000 wide, an image 3000 wide
            // at left -500 starts at 500 and can scroll from 0 to 2000.
            final int startX = Math.round(-rect.left);
            final int minX, maxX, minY, maxY;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                // An axis that fits inside the view gets an empty range, so the fling cannot move
                // it.
                minX = maxX = startX;
            }
            final int startY = Math.round(-rect.top);
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            currentX = startX;
            currentY = startY;
            if (minX != maxX || minY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            } else {
                // Nothing can move, so the scroller is marked finished and run returns at once.
                scroller.forceFinished(true);
            }
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                final int newX = scroller.getCurrX();
                final int newY = scroller.getCurrY();
                // A growing scroll position moves the image the other way, hence old minus new.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                checkAndDisplayMatrix();
                currentX = newX;
                currentY = newY;
                // The runnable reposts itself each frame until the scroller stops or cancel forces
                // it to finish.
                imageView.postOnAnimation(this);
            }
        }
    }
}
