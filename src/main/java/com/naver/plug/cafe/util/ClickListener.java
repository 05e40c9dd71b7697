/*
 * Debounces clicks per listener instance. A click within 500 ms of the last click that was passed
 * on is dropped, and a dropped click does not restart the window.
 */
package com.naver.plug.cafe.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click arriving within 500 ms of the last one it passed on.
 */
public abstract class ClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * Zero means no click has passed yet, so the first click always goes through.
     */
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so clock changes cannot block clicks. With a click passed
        // at time t, one at t+300 is dropped and one at t+600 passes.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
