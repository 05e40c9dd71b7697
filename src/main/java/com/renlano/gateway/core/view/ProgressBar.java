/*
 * An image view used as a spinner. startSpinning makes it visible and applies a linear rotation
 * about its centre that looks endless, and stopSpinning clears that rotation. onDraw paints the
 * background drawable over the image at the size measured on the first draw.
 */
package com.renlano.gateway.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 加载时的进度框
 */
public class ProgressBar extends ImageView {

    // 画笔
    private Paint paint = null;

    // 画刷
    private Drawable backgroundDrawable = null;

    private int cachedWidth = 0;
    private int cachedHeight = 0;

    // 动画效果
    private RotateAnimation rotateAnimation;

    public ProgressBar(Context context) {
        super(context);
        init();
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 初始化画笔
        paint = new Paint();
        // 抗锯齿
        paint.setAntiAlias(true);
        setFocusable(true);
    }

    public void startSpinning() {
        setVisibility(View.VISIBLE);
        // A sweep of 360,000,000 degrees over 1,400,000,000 ms keeps the rate at one turn per 1.4
        // seconds and lasts about 16 days, so the spin looks continuous; both products still fit
        // in an int.
        rotateAnimation = new RotateAnimation(
                0, 360 * 1000 * 1000,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1400 * 1000 * 1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        startAnimation(rotateAnimation);
    }

    public void stopSpinning() {
        clearAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);

        backgroundDrawable = getBackground();

        // Width and height are captured on the first draw where they are nonzero and then kept, so
        // a later resize does not change the drawable's bounds.
        if (cachedWidth == 0) {
            cachedWidth = getWidth();
        }
        if (cachedHeight == 0) {
            cachedHeight = getHeight();
        }

        backgroundDrawable.setBounds(0, 0, cachedWidth, cachedHeight);
        backgroundDrawable.draw(canvas);
    }

}
