/*
 * Subclasses put the click's work in onSafeClick. onClick calls it only when the host is not
 * finishing and at least INTERVAL ms of elapsed time have passed since the last accepted click.
 */
package com.renlano.global.core.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

/** A click listener that drops repeated clicks within a second and clicks on a closing page. */
public abstract class SafeOnClickListener implements View.OnClickListener {

    private static final long INTERVAL = 1000L;

    private final Activity mActivity;
    /**
     * Starting at minus one interval lets the first click pass even right after boot: at now =
     * 500, 500 - (-1000) = 1500.
     */
    private long mLastClickTime = -INTERVAL;

    public SafeOnClickListener(Activity activity) {
        mActivity = activity;
    }

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click does not move mLastClickTime. With a click accepted at 5000, clicks at
        // 5600 and 5900 drop, and one at 6000 passes because 1000 is not below INTERVAL.
        if (mActivity.isFinishing() || now - mLastClickTime < INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSafeClick(v);
    }
}
