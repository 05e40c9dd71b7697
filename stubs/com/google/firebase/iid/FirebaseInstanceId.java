/*
 * Stand-in for Firebase (com.google.firebase: Analytics and Instance ID), which no registry here serves:
 * only the members that the tree calls. Analytics events go to StandInAttribution under "firebase".
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/** The app instance's push token: made once, then the same for the run. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * Unlike Firebase, the token is new on every process start rather than kept across restarts.
     */
    private final String mToken = "fcm_" + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> mToken);
    }
}
