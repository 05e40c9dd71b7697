/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: only the
 * members that the login, share and pay code call. The WeChat app behind it is StandInWeChat.
 */
package com.tencent.mm.opensdk.modelbase;

import java.io.Serializable;

/** Serializable, so that the stand-in app hands it to WXEntryActivity in the intent. */
public abstract class BaseResp implements Serializable {
    public int errCode;
    public String errStr;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public abstract int getType();
}
