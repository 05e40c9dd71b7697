/*
 * Registers the device for push notifications with the server. The Firebase token is taken from
 * preferences, or fetched from FirebaseInstanceId and cached when it is missing. sendRolePush uses
 * the session's user and role, the caller's observer and the new API flag. registerSdkPush checks
 * stored settings and may show a consent screen first, then calls doRegisterPush, which uses the
 * old API flag and a PushRegisterObserver. The token cached in "preference_param_push_token" is
 * shared by both paths.
 */
package com.renlano.global.core.assist;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.core.bean.RoleInfo;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.observer.PushRegisterObserver;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;
import com.renlano.global.core.ui.ActivityTransparent;
import com.renlano.global.core.ui.FragmentNotificationAgreeHint;

/**
 * 通知Module处理逻辑类
 */

public class NotificationAssistPlatform {

    /**
     * Does nothing when either user info or role info is missing from the session, and in that
     * case the given observer is never called.
     */
    public static void sendRolePush(Context context, int settingState, ApiBaseObserver<Object> apiBaseObserver) {
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        RoleInfo roleInfo = SdkSessionState.getInstance().getRoleInfo();
        if (userInfo != null && roleInfo != null) {
            registerPushWithToken(context, userInfo.getUid(), roleInfo.getRoleId(),
                    roleInfo.getServerId(), settingState, true, apiBaseObserver);
        }


    }

    /**
     * The branch depends on the session's server id, not on the serverId argument. If it is empty,
     * registration depends only on the push setting (default true). Otherwise, when push terms
     * need no showing, registration also needs the "preference_param_push_terms" key to exist.
     * When they do need showing, a consent screen opens and registration waits for agreement.
     */
    public static void registerSdkPush(final Context context, final String uid, final String roleId,
                                       final String serverId, final int settingState) {
        if (TextUtils.isEmpty(SdkSessionState.getInstance().getServerId())) {
            if (PreferenceUtil.getBoolean(context, "preference_param_settings_push_state", true)) {
                doRegisterPush(context, uid, roleId, serverId, settingState);
            }
        } else {
            if (!PreferenceUtil.getBoolean(context, "preference_param_show_push_terms", true)) {
                // contains checks only that the key is present, not its stored value.
                if (!PreferenceUtil.contains(context, "preference_param_push_terms") || !PreferenceUtil.getBoolean(context, "preference_param_settings_push_state", true)) {
                    return;
                } else {
                    doRegisterPush(context, uid, roleId, serverId, settingState);
                }
            } else {
                // The listener is set on FragmentNotificationAgreeHint before the consent screen
                // is launched. Disagreeing only logs, so nothing is registered.
                FragmentNotificationAgreeHint.setAgreeStateListener(new FragmentNotificationAgreeHint.AgreeStateListener() {
                    @Override
                    public void onAgreed() {
                        Logger.d("NotificationAssistPlatform" + "registerSdkPushInternal onAgreed");
                        doRegisterPush(context, uid, roleId, serverId, settingState);
                    }

                    @Override
                    public void onDisagreed() {
                        Logger.d("NotificationAssistPlatform" + "registerSdkPushInternal onDisagreed");
                    }
                });
                context.startActivity(ActivityTransparent.getIntent(context, FragmentNotificationAgreeHint.class));
            }
        }


    }

    /**
     * With useNewAPI true, the request is sent at once, even if the cached token is empty.
     * Otherwise an empty cached token triggers a Firebase lookup first. If that lookup fails or
     * returns no result, the problem is only logged and the observer is never notified.
     */
    private static void registerPushWithToken(final Context context, final String uid, final String roleId,
                                              final String serverId, final int settingState,
                                              final boolean useNewAPI, final ApiBaseObserver<Object> apiBaseObserver) {
        if (useNewAPI || !TextUtils.isEmpty(PreferenceUtil.getString(context, "preference_param_push_token"))) {
            ApiClient.registerPush(context, PreferenceUtil.getString(context, "preference_param_push_token"),
                    uid, roleId, serverId, settingState, useNewAPI, apiBaseObserver);
        } else {
            Logger.d("NotificationAssistPlatform" + "Firebase pushToken is empty, get token from FirebaseInstanceId.getInstanceId");
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Logger.w("NotificationAssistPlatform" + "getInstanceId failed: " + task.getException());
                                return;
                            }
                            if (task.getResult() == null) {
                                Logger.w("NotificationAssistPlatform" + "task.getResult() == null");
                                return;
                            }
                            String pushToken = task.getResult().getToken();
                            // Caching the token lets later calls skip the Firebase lookup.
                            PreferenceUtil.put(context, "preference_param_push_token", pushToken);
                            ApiClient.registerPush(context, pushToken, uid, roleId, serverId, settingState, useNewAPI, apiBaseObserver);
                        }
                    });
        }
    }


    /**
     * Uses the old API path and a new PushRegisterObserver for each call.
     */
    public static void doRegisterPush(final Context context, final String uid, final String roleId,
                                      final String serverId, final int settingState) {
        registerPushWithToken(context, uid, roleId, serverId, settingState, false, new PushRegisterObserver(context));

    }
}
