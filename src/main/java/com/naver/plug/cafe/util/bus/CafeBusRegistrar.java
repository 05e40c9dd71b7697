/*
 * Owns the single Otto bus. Posts made off the main thread are queued onto the main looper, so
 * subscribers are always called there, in the order the posts were queued.
 */
package com.naver.plug.cafe.util.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the plug-in's one event bus. An event posted from any thread reaches the subscribers on
 * the main thread.
 */
public class CafeBusRegistrar {
    /**
     * ThreadEnforcer.ANY stops Otto from checking threads itself; this class does the thread
     * switching in post instead.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY, "glink");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread delivery is synchronous, so subscribers have run before post
            // returns.
            BUS.post(event);
        } else {
            // From any other thread post returns at once and delivery happens later on the main
            // thread.
            MAIN.post(() -> BUS.post(event));
        }
    }

    public static void register(Object subscriber) {
        // Registration goes straight to the bus on the caller's thread; the ANY enforcer allows
        // that.
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }
}
