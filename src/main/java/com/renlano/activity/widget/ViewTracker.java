/*
 * Logs nav button clicks by hooking each view's accessibility events.
 */
package com.renlano.activity.widget;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.renlano.activity.utils.Logger;

/**
 * Logs the clicks on the nav bar's buttons under a tracking code (10100 back, 10101 close,
 * 10102 forward). It listens for the click event that every click sends, so the button keeps its
 * own click listener.
 */
class ViewTracker {

    static void track(View view, final int code) {
        // This replaces any accessibility delegate the view already had.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                // The line goes through Logger.info, so it shows only in debug mode.
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    Logger.info("activitysdk_log_wpsdk", "track click " + code);
                }
                // Calling super still delivers the event to accessibility services.
                super.sendAccessibilityEvent(host, eventType);
            }
        });
    }
}
