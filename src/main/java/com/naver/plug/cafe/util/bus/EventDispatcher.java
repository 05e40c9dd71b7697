/*
 * One-line route from callers to the shared bus; posts follow the same main-thread delivery.
 */
package com.naver.plug.cafe.util.bus;

/**
 * Posts an event on the plug-in's bus ({@link CafeBusRegistrar}).
 */
public class EventDispatcher {

    public static void post(Object event) {
        CafeBusRegistrar.post(event);
    }
}
