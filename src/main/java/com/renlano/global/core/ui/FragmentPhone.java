/*
 * Reads whether the page was opened for login to pick the title, then checks the typed number.
 * When the number is valid, it is stored in SdkSessionState before the session's
 * PhoneResultListener is called; the nav back button, the close button and Back all cancel
 * instead. On both paths the listener is taken out of the session first, so it is called at most
 * once.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.ui.view.SdkHeadTitleView;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.ui.base.BaseLanguageFragment;

/**
 * Asks for the user's phone number. The number becomes the session's phone number (the device
 * identifier the server keys accounts by) and goes to the PhoneResultListener kept in the session.
 */
public class FragmentPhone extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_phone_title", type = "id")
    private SdkHeadTitleView mTitleView;
    @ViewMapping(str_ID = "global_phone_input", type = "id")
    private EditText mPhoneInput;
    @ViewMapping(str_ID = "global_phone_ensure", type = "id")
    private Button mEnsureBtn;

    private boolean mFromLogin;

    @Override
    protected String getLayoutId() {
        return "global_ui_fragment_phone";
    }

    @Override
    protected void onInitData() {
        // Without arguments or the key, the page uses the phone title string rather than the login
        // one.
        mFromLogin = getArguments() != null && getArguments().getBoolean("fragment_phone_login_key", false);
    }

    @Override
    protected void onInitView() {
        mTitleView.setTitleText(ResourceUtil.getString(mActivity, mFromLogin ? "global_lib_phone_login" : "global_lib_phone_title"));
        mTitleView.setLeftVisibility(View.VISIBLE);
        mTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                onBackPressed();
            }

            @Override
            public void clickNavClose() {
                onBackPressed();
            }
        });
        mEnsureBtn.setOnClickListener(v -> {
            // Surrounding spaces are trimmed before the check. Patterns.PHONE is Android's loose
            // phone-number pattern, so an empty or letter-filled entry fails and the page stays
            // open with a toast.
            String phone = mPhoneInput.getText().toString().trim();
            if (!Patterns.PHONE.matcher(phone).matches()) {
                ToastUtil.showErrorToast(ResourceUtil.getString(mActivity, "global_lib_phone_error_hint"));
                return;
            }
            // The number must be stored before the listener runs, because BaseLoginFragment's
            // listener starts a guest login straight away.
            SdkSessionState.getInstance().setPhoneNumber(phone);
            PhoneResultListener listener = SdkSessionState.getInstance().getPhoneResultListener();
            // Cleared before the page finishes, so neither this page nor a later one can call this
            // listener a second time.
            SdkSessionState.getInstance().clearPhoneResultListener();
            finishSelf();
            if (listener != null) {
                listener.onPhoneResult(phone);
            }
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }

    @Override
    public void onBackPressed() {
        PhoneResultListener listener = SdkSessionState.getInstance().getPhoneResultListener();
        SdkSessionState.getInstance().clearPhoneResultListener();
        // Same order as the ensure path: take the listener, clear it, close the page, then report,
        // here as a cancel.
        finishSelf();
        if (listener != null) {
            listener.onCancel();
        }
    }

    public interface PhoneResultListener {
        void onPhoneResult(String phoneNumber);

        void onCancel();
    }
}
