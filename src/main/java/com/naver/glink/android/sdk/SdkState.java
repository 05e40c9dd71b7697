/*
 * Creates a random UUID session id the first time one is asked for and keeps it until reset clears
 * it. Both methods lock the class, so two threads asking at once get the same id.
 */
package com.naver.glink.android.sdk;

import java.util.UUID;

/**
 * The plug-in's session: from the first statistic or log sent after a start to the end of the SDK, which
 * reset() marks; the next send opens a new session.
 */
public class SdkState {
    private static String sessionId;

    static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public static synchronized void reset() {
        sessionId = null;
    }
}
