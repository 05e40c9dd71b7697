/*
 * Reads the account's uid, token, origin flag and hint from the arguments, shows the hint, and on
 * recovery calls ApiClient.recoverUser with that uid and token. A success goes through
 * LoginAssistPlatform.handleLogin before the page closes. A failure only shows a toast, so the
 * user may try again.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.core.assist.LoginAssistPlatform;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.observer.ui.ApiCallback;
import com.renlano.global.core.ui.base.BaseLanguageFragment;

/**
 * An account the user deleted, still within its recovery time: the server's hint, recovery (which
 * logs the account in again) or cancel. Opened from the saved-accounts page, cancel returns there;
 * otherwise it cancels the login.
 */
public class FragmentAccountRecovery extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_recovery_hint", type = "id")
    private TextView mHintView;
    @ViewMapping(str_ID = "global_recovery_cancel", type = "id")
    private Button mCancelBtn;
    @ViewMapping(str_ID = "global_recovery_ensure", type = "id")
    private Button mRecoverBtn;

    private String mHint;
    private String mUid;
    private String mToken;
    private boolean mFromUi;

    @Override
    protected String getLayoutId() {
        return "global_ui_fragment_account_recovery";
    }

    @Override
    protected void onInitData() {
        // An empty bundle stands in for missing arguments, so every value reads as null or false
        // and mFromUi takes the cancel-the-login path.
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        mUid = bundle.getString("recovery_account_uid");
        mToken = bundle.getString("recovery_account_token");
        mFromUi = bundle.getBoolean("recovery_account_from_ui", false);
        mHint = bundle.getString("recovery_account_hint_text");
    }

    @Override
    protected void onInitView() {
        mHintView.setText(mHint);
        mCancelBtn.setText(ResourceUtil.getString(mActivity, "global_lib_create_cancel"));
        mRecoverBtn.setText(ResourceUtil.getString(mActivity, "global_lib_recovery_account"));
        mCancelBtn.setOnClickListener(v -> onBackPressed());
        mRecoverBtn.setOnClickListener(v -> ApiClient.recoverUser(mActivity, mUid, mToken, new ApiCallback<LoginBean>(mActivity) {
            @Override
            protected void onError(int code, String errorMsg) {
                Logger.error("---FragmentAccountRecovery---   code:" + code + " errorMsg:" + errorMsg);
                // Code -1 is shown as the localized network hint; any other code shows the
                // server's message as is.
                ToastUtil.showErrorToast(code == -1 ? ResourceUtil.getString(mActivity, "global_lib_net_error_hint") : errorMsg);
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                // Inside the observer, mContext names ApiBaseObserver's field, which holds the
                // mActivity given above; handleLogin completes the login before this page closes.
                LoginAssistPlatform.handleLogin(mContext, loginBean);
                finishSelf();
            }

            @Override
            protected String setTag() {
                // The fragment's string form tags ApiBaseObserver's error log.
                return FragmentAccountRecovery.this.toString();
            }
        }));
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }

    @Override
    public void onBackPressed() {
        // goBack pops to the previous page if the back stack has one; otherwise it closes the
        // host.
        if (mFromUi) {
            goBack();
            return;
        }
        finishSelf();
        // The host closes first, and the game then hears the cancel, but only when a login
        // callback is set.
        if (SdkSessionState.getInstance().getLoginCallback() != null) {
            SdkSessionState.getInstance().getLoginCallback().onLoginCancel();
        }
    }
}
