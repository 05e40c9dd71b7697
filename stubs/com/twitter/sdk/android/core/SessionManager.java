/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core.SessionManager).
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    /**
     * This stub keeps the session only in memory, unlike Twitter Kit, which persists it.
     */
    private T mActive;

    public T getActiveSession() {
        return mActive;
    }

    public void setActiveSession(T session) {
        mActive = session;
    }
}
