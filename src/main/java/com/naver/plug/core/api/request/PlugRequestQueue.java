/*
 * Lazily builds and starts one process-wide Volley queue and hands the same instance to every
 * caller.
 */
package com.naver.plug.core.api.request;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The plug-in's one volley queue, which every cafe and moot request goes through.
 */
public final class PlugRequestQueue {
    /**
     * Null until the first get; guarded by the class lock.
     */
    private static RequestQueue sQueue;

    private PlugRequestQueue() {
    }

    public static synchronized RequestQueue get() {
        if (sQueue == null) {
            // NoCache keeps no responses, and HurlStack sends requests over HttpURLConnection.
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // Started once at creation, so callers only add requests and never start or stop it.
            sQueue.start();
        }
        return sQueue;
    }
}
