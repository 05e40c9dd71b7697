/*
 * Tracks a vertical finger drag over a viewer page. onInterceptTouchEvent watches the children's
 * gestures and takes over the stream once a single-finger, mostly vertical move passes the touch
 * slop; onTouchEvent then moves the page and decides what happens on release. The scale fed in by
 * the photo's scale listeners blocks a drag from starting while the photo is zoomed. The fields
 * downX, downY and dragging are shared by both touch paths.
 */
package com.naver.plug.cafe.ui.widget.dragviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.naver.plug.cafe.ui.mediaviewer.page.ImagePageView;
import com.naver.plug.cafe.util.bus.CafeBusRegistrar;
import com.naver.plug.moot.ui.mediaviewer.holder.PhotoViewHolder;

/**
 * Root of a viewer page: while its photo is not zoomed in, a vertical drag moves the page with the
 * finger, and letting go past a quarter of the height dismisses the viewer (otherwise the page
 * springs back). The states go out on the bus as {@link DragStateEvent}s, which are also
 * {@link DragEvent}s.
 */
public class DragView extends FrameLayout implements ImagePageView.ScaleListener, PhotoViewHolder.ScaleListener {

    private final int touchSlop;
    private float scale = 1f;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onScaleChanged(float scale) {
        this.scale = scale;
    }

    @Override
    public void onScale(float scale) {
        this.scale = scale;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down is never intercepted, so the child photo view still gets its gestures; this is also
        // where the dragging flag from an earlier gesture is cleared.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            dragging = false;
            return false;
        }
        return startDragIfVertical(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfVertical(ev)) {
                    // Raw screen coordinates are used because local ones would shift as the view
                    // itself is translated.
                    setTranslationY(ev.getRawY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Example: with a height of 800, the release must be more than 200 px from
                    // rest. A dismissed page is left where it is rather than animated back.
                    if (Math.abs(getTranslationY()) > getHeight() / 4f) {
                        postState(DragState.DISMISSED);
                    } else {
                        animate().translationY(0).setDuration(150).start();
                        postState(DragState.IDLE);
                    }
                }
                return true;
        }
        return true;
    }

    private boolean startDragIfVertical(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        // Multi-touch, or a scale above 1.01, leaves the gesture to the photo's own zoom and pan.
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || ev.getPointerCount() > 1 || scale > 1.01f) {
            return false;
        }
        float dx = Math.abs(ev.getRawX() - downX);
        float dy = Math.abs(ev.getRawY() - downY);
        // Example: with a slop of 24, a move of dx 10 and dy 30 starts a drag because 30 > 24 and
        // 30 > 20, while dx 20 does not.
        if (dy > touchSlop && dy > dx * 2) {
            dragging = true;
            // Once the page is moving, ancestors such as a pager are kept from taking the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            postState(DragState.DRAGGING);
        }
        return dragging;
    }

    private static void postState(DragState state) {
        CafeBusRegistrar.post(new DragStateEvent(state));
    }

    public enum DragState {
        IDLE, DRAGGING, DISMISSED
    }

    public static class DragEvent {
        public final DragState state;

        public DragEvent(DragState state) {
            this.state = state;
        }
    }

    /**
     * Posted for every state; subscribers of either type hear it.
     */
    public static class DragStateEvent extends DragEvent {
        public DragStateEvent(DragState state) {
            super(state);
        }
    }
}
