/*
 * Drives a PhotoView through Robolectric with synthetic touch events and checks the image matrix
 * it applies to a 400x200 bitmap inside a 400x400 view. setUp attaches the view to an activity's
 * window and idles the main looper before the drawable is set. shown() then reads where the bitmap
 * lands by mapping its own rectangle through the current image matrix. touch and touch2 build one-
 * and two-pointer MotionEvents that share downTime, so each gesture must reset it before its
 * ACTION_DOWN. Every scale change the view reports is collected in scaleFactors.
 */
package com.naver.plug.cafe.ui.widget.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Zoom, pan, fling and pinch on a 400x200 image in a 400x400 PhotoView. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    private PhotoView photoView;
    /**
     * Every factor the scale listener reports, in order; the tests read the first one and the
     * count.
     */
    private final List<Float> scaleFactors = new ArrayList<>();
    /**
     * Start time of the current gesture; each event's time is this plus its offset, so it must be
     * set before the gesture's first event.
     */
    private long downTime;

    @Before
    public void setUp() {
        // Attached to a window, so the fling's animation frames run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        photoView = new PhotoView(activity);
        parent.addView(photoView, new FrameLayout.LayoutParams(400, 400));
        activity.setContentView(parent);
        // Idling the main looper runs the pending layout pass that sizes the view to 400x400, so
        // the fit is computed against real bounds when the image arrives.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photoView.setImageDrawable(new BitmapDrawable(parent.getResources(), bitmap));
        photoView.setOnScaleChangeListener((factor, fx, fy) -> scaleFactors.add(factor));
    }

    /**
     * Maps the bitmap's full rectangle through the view's image matrix to get its on-screen
     * bounds; when fitted, (0,0,400,200) maps to (0,100,400,300).
     */
    private RectF shown() {
        RectF rect = new RectF(0, 0, 400, 200);
        photoView.getImageMatrix().mapRect(rect);
        return rect;
    }

    private void touch(int action, float x, float y, long at) {
        MotionEvent e = MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
        photoView.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Both pointers have ids 0 and 1 and sit at y=200, so only the horizontal gap between them
     * changes and the pinch span is simply x1 - x0.
     */
    private void touch2(int action, float x0, float x1, long at) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(downTime, downTime + at, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        photoView.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void fitsZoomsPansAndFlingsWithinBounds() {
        RectF fitted = shown();
        // At fit, the bitmap's width of 400 gives a factor of 1, which leaves (400 - 200) / 2 =
        // 100 px free above and below.
        assertEquals(100f, fitted.top, 0.5f);
        assertEquals(400f, fitted.width(), 0.5f);

        // Scaling by 2 about the centre makes the image 800x400, so left is 200 - 400 = -200, and
        // the height exactly fills the view, so top is 0.
        photoView.setScale(2f);
        assertEquals(2f, photoView.getScale(), 0.001f);
        assertEquals(Float.valueOf(2f), scaleFactors.get(0));
        assertEquals(-200f, shown().left, 0.5f);
        assertEquals(0f, shown().top, 0.5f);

        // A slow drag to the right stops at the image's left edge.
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 100, 200, 0);
        // Ten 30 px steps 100 ms apart make a slow drag of 300 px; from left -200 that would reach
        // +100, but it is held at 0.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, 100 + i * 30, 200, i * 100L);
        }
        touch(MotionEvent.ACTION_UP, 400, 200, 1100);
        assertEquals(0f, shown().left, 0.5f);

        // A quick swipe to the left flings until the right edge meets the view's edge.
        downTime = SystemClock.uptimeMillis();
        // Three steps 10 ms apart move the finger 80 px left in 30 ms, fast enough to fling, while
        // the drag alone only reaches about -80.
        touch(MotionEvent.ACTION_DOWN, 300, 200, 0);
        touch(MotionEvent.ACTION_MOVE, 280, 200, 10);
        touch(MotionEvent.ACTION_MOVE, 250, 200, 20);
        touch(MotionEvent.ACTION_UP, 220, 200, 30);
        // The fling has not jumped to its end on release; its frames run only when the looper
        // advances.
        assertTrue(shown().left > -100f);
        // Three seconds of looper time lets the fling finish; it stops with the 800 px image's
        // right edge at 400, so left is 400 - 800 = -400.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(400f, shown().right, 0.5f);
        assertEquals(-400f, shown().left, 0.5f);
    }

    @Test
    public void pinchScalesUpToTheMaximum() {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 150, 200, 0);
        // The second finger goes down as pointer index 1 at x=250, giving an initial span of 100
        // px.
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250, 10);
        for (int i = 1; i <= 10; i++) {
            // Each step widens the span by 30 px, so after ten steps it is 400 px, four times the
            // starting span.
            touch2(MotionEvent.ACTION_MOVE, 150 - i * 15, 250 + i * 15, 10 + i * 20L);
        }
        assertTrue(photoView.getScale() > 2f);
        // A span of 1400 px asks for far more than the cap, and the scale stays at 3.
        touch2(MotionEvent.ACTION_MOVE, -500, 900, 300);
        assertEquals(3f, photoView.getScale(), 0.001f);
        assertTrue(scaleFactors.size() > 1);
        // At scale 3 the bitmap's fitted height of 200 becomes 600.
        assertEquals(600f, shown().height(), 0.5f);
    }
}
