/*
 * An ImageView whose drawing is driven by a PhotoViewAttacher. The constructor switches the view
 * to matrix scaling and creates the attacher, which installs itself as the touch listener.
 * Drawable and frame changes call update so the fit is redone, and detaching stops any running
 * fling.
 */
package com.naver.plug.cafe.ui.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user zoom (pinch, double tap), pan and fling it.
 */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Matrix scaling is required so that the attacher's setImageMatrix calls decide how the
        // drawable is drawn.
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        attacher.setOnScaleChangeListener(listener);
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setScale(float scale) {
        // Zooms around the centre of the view; the attacher clamps the value.
        attacher.setScale(scale, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from ImageView's own constructor too, before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a real change of size or position refits, since update also throws away the user's
        // zoom and pan.
        if (changed) {
            attacher.update();
        }
        return changed;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The fling is stopped first so its runnable stops posting itself to a detached view.
        attacher.cancelFling();
        super.onDetachedFromWindow();
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnScaleChangeListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }
}
