/*
 * Starts a third-party bind for the current session user when a web page asks for one. startBind
 * reads the session's user and its configured login type list. It picks the first type that
 * firstThirdType accepts and passes the uid and token to ThirdAssistPlatform. On success the
 * callback closes the web view; on failure it shows the message as a toast.
 */
package com.renlano.global.core.business;

import android.content.Context;

import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.assist.ThirdAssistPlatform;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.pay.ActivityActions;

import java.util.List;

/**
 * Binds the session user to a third-party account (the JS bind action): the first third-party
 * type of the config's login list. A bound account answers the page's bind action.
 */
public class AccountBinder {

    public static void startBind(Context context) {
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        int loginType = firstThirdType(SdkSessionState.getInstance().getIdList());
        // Both checks come before the bind call. With no user, or with a list holding only guest,
        // phone and migration types, nothing is sent and no callback runs.
        if (userInfo == null || loginType < 0) {
            Logger.w2("---AccountBinder---no user or no third-party login type");
            return;
        }
        ThirdAssistPlatform.bindThirdAccount(context, loginType, userInfo.getUid(), userInfo.getToken(),
                new IGlobalSdkAPICallback.IThirdBindCallback() {
                    @Override
                    public void onBindSuccess(LoginBean loginBean) {
                        ActivityActions.closeWebView();
                    }

                    @Override
                    public void onBindFail(int code, String msg) {
                        ToastUtil.show(msg);
                    }
                });
    }

    /**
     * Guest (0), phone (7) and migration code (13) are no third-party types.
     */
    private static int firstThirdType(List<Integer> loginTypes) {
        // Returns the first match in list order: [0, 7, 3, 5] gives 3, while [0, 13] or a null
        // list gives -1.
        if (loginTypes != null) {
            for (int type : loginTypes) {
                if (type != 0 && type != 7 && type != 13) return type;
            }
        }
        return -1;
    }
}
