/*
 * Handles a broadcast by reporting, through the role recorder, a restart followed by an SDK start,
 * but only while the session holds a user.
 */
package com.renlano.global.core.moudle.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlano.global.base.util.Logger;
import com.renlano.global.core.cache.SdkSessionState;

/**
 * Fired by the alarm of AssistPlatformInit.scheduleRecord: while a role is logged in, it records
 * a new session and arms the next record; otherwise the records stop here.
 */
public class RoleLoginRecordReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no session user it logs and returns before either report, so nothing is recorded
        // while logged out.
        if (SdkSessionState.getInstance().getUserInfo() == null) {
            Logger.debug("RoleLogin record: no user, stopped");
            return;
        }
        EventRecorder.getRoleRecorder().reportRestart();
        EventRecorder.getRoleRecorder().reportStartSdk();
    }
}
