/*
 * Confirmation step for migration-code login. It takes the uid and code from its arguments and
 * offers two buttons. Cancel just goes back. Confirm calls loginWithInheritCode and reports the
 * outcome to the session's migration-code listener. Success closes the page, while failure leaves
 * it open so the player can confirm again or cancel.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.observer.ui.ApiCallback;
import com.renlano.global.core.ui.base.BaseLanguageFragment;

public class FragmentMigrationCodeLoginEnsure extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_migration_login_cancel", type = "id")
    private Button mCancelBtn;
    @ViewMapping(str_ID = "global_btn_migration_login_ensure", type = "id")
    private Button mLoginBtn;

    private String mUid;
    private String mCode;

    @Override
    protected String getLayoutId() {
        return "global_fragment_migration_login_ensure";
    }

    @Override
    protected void onInitData() {
        // The fields stay null when no arguments were passed, and they are sent to the server as
        // they are.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUid = bundle.getString(FragmentMigrationCodeLogin.UID);
            mCode = bundle.getString(FragmentMigrationCodeLogin.INHERIT_CODE);
        }
    }

    @Override
    protected void onInitView() {
        initEvent();
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }

    private void initEvent() {
        mCancelBtn.setOnClickListener(view -> {
            EventRecorder.getInstance().onMigrationCancelClick();
            // Going back does not notify the migration-code listener, unlike back navigation on
            // the entry screen.
            goBack();
        });

        mLoginBtn.setOnClickListener(view -> {
            EventRecorder.getInstance().onMigrationEnsureClick();
            ApiClient.loginWithInheritCode(mActivity,
                                           mUid,
                                           mCode,
                                           new ApiCallback<LoginBean>(mActivity) {
                                               @Override
                                               protected void onError(int code, String errorMsg) {
                                                   // -1 gets an extra toast, and every failure code,
                                                   // including -1, is forwarded to the listener. The
                                                   // page stays open.
                                                   if (code == -1) {
                                                       ToastUtil.showToast(ResourceUtil.getString(mActivity, "global_lib_warm_prompt_hint"));
                                                   }
                                                   if (SdkSessionState.getInstance().getMcodeLoginListener() != null) {
                                                       SdkSessionState.getInstance().getMcodeLoginListener().onFail(code, errorMsg);
                                                   }
                                               }

                                               @Override
                                               protected void onSuccess(LoginBean loginBean) {
                                                   // The login result goes only to the listener, with
                                                   // no login handling done here, and the page then
                                                   // closes even when no listener is set.
                                                   if (SdkSessionState.getInstance().getMcodeLoginListener() != null) {
                                                       SdkSessionState.getInstance().getMcodeLoginListener().onSuccess(loginBean);
                                                   }
                                                   finishSelf();
                                               }

                                               @Override
                                               protected String setTag() {
                                                   return FragmentMigrationCodeLoginEnsure.this.toString();
                                               }
                                           });
        });
    }
}
