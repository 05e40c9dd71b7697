/*
 * Static forwarders under the old name: each call passes straight to the bus registrar with no
 * logic of its own.
 */
package com.naver.plug.cafe.util;

/**
 * Older entry to the plug-in's bus; forwards to {@link com.naver.plug.cafe.util.bus.CafeBusRegistrar}.
 */
public class CafeBusHelper {

    public static class CafeBusRegistrar {

        public static void post(Object event) {
            // Fully qualified because this nested class's own name would otherwise shadow the real
            // registrar, and the call would recurse into itself.
            com.naver.plug.cafe.util.bus.CafeBusRegistrar.post(event);
        }

        public static void register(Object subscriber) {
            com.naver.plug.cafe.util.bus.CafeBusRegistrar.register(subscriber);
        }

        public static void unregister(Object subscriber) {
            com.naver.plug.cafe.util.bus.CafeBusRegistrar.unregister(subscriber);
        }
    }
}
