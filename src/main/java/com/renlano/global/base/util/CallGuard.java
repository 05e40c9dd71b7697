/*
 * Debounces calls per API name through one timestamp map shared by all threads, so each name is
 * guarded on its own.
 */
package com.renlano.global.base.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops a repeat of the same API call that comes within 500 ms of the last one (a double tap).
 */
public class CallGuard {

    private static final long INTERVAL_MILLIS = 500;
    private static final Map<String, Long> LAST_CALLS = new HashMap<>();

    /**
     * Synchronized because the HashMap is shared by every caller.
     */
    public static synchronized boolean isBlocked(String apiName) {
        long now = System.currentTimeMillis();
        Long last = LAST_CALLS.get(apiName);
        // Only a passing call records its time, so a blocked call doesn't extend the window: calls
        // at 0, 300 and 600 ms pass, block and pass (600 - 0 ≥ 500).
        if (last != null && now - last < INTERVAL_MILLIS) {
            Logger.w2("---CallGuard--- " + apiName + " called again within " + INTERVAL_MILLIS + " ms, dropped");
            return true;
        }
        LAST_CALLS.put(apiName, now);
        return false;
    }
}
