/*
 * Reads the account's login type from the arguments to pick its icon, and offers one button that
 * replaces this page with the login chooser.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.ui.base.BaseLanguageFragment;
import com.renlano.global.core.utils.ConvertUtil;

/**
 * Shown when a saved account's token is no longer valid (code 20001): the account's login type
 * and a way back to the login chooser. Back cancels the login.
 */
public class FragmentTokenErrorUI extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_token_error_type", type = "id")
    private ImageView mTypeView;
    @ViewMapping(str_ID = "global_token_error_text", type = "id")
    private TextView mTextView;
    @ViewMapping(str_ID = "global_token_error_login", type = "id")
    private Button mLoginBtn;

    private int mLoginType;

    @Override
    protected String getLayoutId() {
        return "global_ui_fragment_token_error";
    }

    @Override
    protected void onInitData() {
        // Missing arguments or a missing key give type 0, whose icon ConvertUtil then names.
        mLoginType = getArguments() == null ? 0 : getArguments().getInt("login_type", 0);
    }

    @Override
    protected void onInitView() {
        mTypeView.setImageResource(ResourceUtil.getDrawableId(mActivity, ConvertUtil.getIconName(mLoginType)));
        mTextView.setText(ResourceUtil.getString(mActivity, "global_lib_token_error_hint"));
        mLoginBtn.setText(ResourceUtil.getString(mActivity, "global_lib_login"));
        // Flag 1 clears the back stack and does not record this page, so Back on the chooser
        // cannot return here.
        mLoginBtn.setOnClickListener(v -> switchFragment(FragmentLogin.class, null, 1));
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }

    @Override
    public void onBackPressed() {
        // The host closes before the game hears the cancel, and the game hears nothing when no
        // login callback is set.
        finishSelf();
        if (SdkSessionState.getInstance().getLoginCallback() != null) {
            SdkSessionState.getInstance().getLoginCallback().onLoginCancel();
        }
    }
}
