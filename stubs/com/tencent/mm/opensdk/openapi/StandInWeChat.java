/*
 * Stand-in for the WeChat app behind the OpenSDK stand-in (com.tencent.mm.opensdk). It answers each request
 * as WeChat does, by opening the host's <package>.wxapi.WXEntryActivity with the response. The signed-in user
 * is derived from the app id that the caller registered. Sign-in and share succeed and a pay request stays
 * unpaid (the user leaves it) unless a test sets the next answer; a test can also uninstall the app.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class StandInWeChat {
    private static final String EXTRA_RESP = "_wxapi_resp";
    private static boolean sInstalled = true;
    private static Integer sNextErrCode;
    private static BaseReq sLastRequest;

    private StandInWeChat() {
    }

    public static synchronized void setInstalled(boolean installed) {
        sInstalled = installed;
    }

    /** The next request is answered with this BaseResp.ErrCode; ERR_OK pays a pay request. */
    public static synchronized void answerNext(int errCode) {
        sNextErrCode = errCode;
    }

    /** The last request sent to WeChat, as the app received it. */
    public static synchronized BaseReq lastRequest() {
        return sLastRequest;
    }

    static synchronized BaseResp answer(String appId, BaseReq req) {
        sLastRequest = req;
        Integer errCode = sNextErrCode;
        sNextErrCode = null;
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = ((SendAuth.Req) req).state;
            if (errCode == null || errCode == BaseResp.ErrCode.ERR_OK) {
                // The code names the user of this app id; the stand-in server's token route reads it back.
                auth.code = "code_" + Integer.toHexString(String.valueOf(appId).hashCode());
            }
            resp = auth;
        } else if (req instanceof PayReq) {
            PayResp pay = new PayResp();
            pay.prepayId = ((PayReq) req).prepayId;
            resp = pay;
            if (errCode == null) {
                errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            }
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = errCode == null ? BaseResp.ErrCode.ERR_OK : errCode;
        resp.transaction = req.transaction;
        return resp;
    }

    static final class Api implements IWXAPI {
        private final Context mContext;
        private String mAppId;

        Api(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public void unregisterApp() {
            mAppId = null;
        }

        @Override
        public boolean isWXAppInstalled() {
            synchronized (StandInWeChat.class) {
                return sInstalled;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String pkg = mContext.getPackageName();
            mContext.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                    .putExtra(EXTRA_RESP, answer(mAppId, req)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp = (BaseResp) intent.getSerializableExtra(EXTRA_RESP);
            if (resp == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
