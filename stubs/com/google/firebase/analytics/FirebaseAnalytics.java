/*
 * Stand-in for Firebase (com.google.firebase: Analytics and Instance ID), which no registry here serves:
 * only the members that the tree calls. Analytics events go to StandInAttribution under "firebase".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import stub.attribution.StandInAttribution;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // Unlike Firebase, which drops events with invalid or reserved names, every name is
        // recorded.
        StandInAttribution.record("firebase", name, params);
    }
}
