/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: only the
 * members that the login, share and pay code call. The WeChat app behind it is StandInWeChat.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
