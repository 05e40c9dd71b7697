/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: only the
 * members that the login, share and pay code call. The WeChat app behind it is StandInWeChat.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
