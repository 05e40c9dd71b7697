/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: only the
 * members that the login, share and pay code call. The WeChat app behind it is StandInWeChat.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWeChat.Api(context, appId);
    }

    /**
     * checkSignature is ignored in this stub, unlike the OpenSDK, where it decides whether
     * WeChat's signature is checked.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return createWXAPI(context, appId);
    }
}
