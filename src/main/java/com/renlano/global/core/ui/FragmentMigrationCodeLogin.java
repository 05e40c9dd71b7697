/*
 * Collects a uid and a migration code, checks both locally, and passes them on to
 * FragmentMigrationCodeLoginEnsure, which is the screen that contacts the server. The values
 * travel in a Bundle under UID and INHERIT_CODE. Both the header back button and the system back
 * key report a cancel to the session's migration-code listener, if one is set, and close the page.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.ui.view.SdkHeadTitleView;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.base.util.ValidateUtil;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.ui.base.BaseLanguageFragment;

public class FragmentMigrationCodeLogin extends BaseLanguageFragment {

    /**
     * These keys are read back by FragmentMigrationCodeLoginEnsure.onInitData.
     */
    public static final String UID = "uid";
    public static final String INHERIT_CODE = "inherit_code";

    @ViewMapping(str_ID = "global_nav_bar_migration_code", type = "id")
    private SdkHeadTitleView mTitleView;
    @ViewMapping(str_ID = "global_ed_uid", type = "id")
    private EditText mInputUid;
    @ViewMapping(str_ID = "global_ed_migration_code", type = "id")
    private EditText mInputMiragtionCode;
    @ViewMapping(str_ID = "global_btn_migration_login", type = "id")
    private Button mLogin;

    @Override
    protected String getLayoutId() {
        return "global_fragment_migration_code_login";
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onInitView() {
        initHeadTitle();
        initAction();
    }

    private void initHeadTitle() {
        mTitleView.setTitleText(ResourceUtil.getString(mActivity, "global_lib_migration_code_login"));
        mTitleView.setLeftVisibility(View.VISIBLE);
        mTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                migCodeLoginCallbackCancelAndFinish();
            }

            @Override
            public void clickNavClose() {

            }
        });
    }

    private void migCodeLoginCallbackCancelAndFinish() {
        // The listener is optional, and the page closes whether or not one is registered.
        if (SdkSessionState.getInstance().getMcodeLoginListener() != null) {
            SdkSessionState.getInstance().getMcodeLoginListener().onCancel();
        }
        finishSelf();
    }

    //检查uid是否合格
    private boolean checkUid(String uid) {
        // A uid passes only if it is non-empty, accepted by ValidateUtil and at most 19 characters
        // long, so a 20-character uid is rejected.
        if (TextUtils.isEmpty(uid) || !ValidateUtil.isValidUid(uid) || uid.length() > 19) {
            return false;
        } else {
            return true;
        }
    }

    //检查迁移码是否合格
    private boolean checkInheritCode(String inheritCode) {
        // The length must be between 4 and 8 inclusive: "abc" fails and an 8-character code
        // passes, provided ValidateUtil accepts it.
        if (TextUtils.isEmpty(inheritCode) || !ValidateUtil.isValidInheritCode(inheritCode) || inheritCode.length() < 4 || inheritCode.length() > 8) {
            return false;
        } else {
            return true;
        }
    }

    private void initAction() {
        mLogin.setOnClickListener(view -> {
            EventRecorder.getInstance().onMigrationLoginClick();
            String uid = mInputUid.getText().toString().trim();
            String code = mInputMiragtionCode.getText().toString().trim();
            // Both inputs are trimmed first. A single toast covers either failure without saying
            // which field was wrong.
            if (!checkUid(uid) || !checkInheritCode(code)) {
                ToastUtil.showErrorToast(ResourceUtil.getString(mActivity, "global_lib_uid_or_migrate_code_error_hint"));
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(UID, uid);
                bundle.putString(INHERIT_CODE, code);
                switchFragment(FragmentMigrationCodeLoginEnsure.class, bundle);
            }
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }

    @Override
    public void onBackPressed() {
        migCodeLoginCallbackCancelAndFinish();
    }
}
