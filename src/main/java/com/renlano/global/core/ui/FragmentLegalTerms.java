/*
 * Shows a legal terms and privacy policy agreement page built from the first two entries of the
 * session's privacy contract list. Each entry's content text opens its URL when tapped. The login
 * button becomes clickable only when both boxes are checked, and the agree-all button checks both
 * and proceeds at once. Proceeding sets migration mode and reports the read state to the server;
 * on success or error alike, the registered LegalTermsCallback is told and the activity finishes.
 * With fewer than two contracts, the callback fires and the activity finishes straight away, and
 * back presses are ignored throughout.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.CompatUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.ui.view.SdkHeadTitleView;
import com.renlano.global.core.GlobalSDKUIPlatform;
import com.renlano.global.core.bean.PrivacyStateBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.observer.ui.ApiCallback;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.ui.base.BaseLanguageFragment;
import com.renlano.global.core.ui.view.StyleTextView;

public class FragmentLegalTerms extends BaseLanguageFragment {

    public static final String TAG = "FragmentLegalTerms";
    @ViewMapping(str_ID = "global_legal_terms_title", type = "id")
    private SdkHeadTitleView mTitle;
    @ViewMapping(str_ID = "global_legal_terms_check", type = "id")
    private CheckBox mLegalCheck;
    @ViewMapping(str_ID = "global_legal_terms_text", type = "id")
    private StyleTextView mLegalText;
    @ViewMapping(str_ID = "global_privacy_policy_check", type = "id")
    private CheckBox mPrivacyCheck;
    @ViewMapping(str_ID = "global_privacy_policy_text", type = "id")
    private StyleTextView mPrivacyText;
    @ViewMapping(str_ID = "global_go_login_game", type = "id")
    private Button mGoLoginBtn;
    @ViewMapping(str_ID = "global_agree_all_terms", type = "id")
    private Button mAgreeAllBtn;

    /**
     * These mirror the two checkboxes, written by their listeners and read together by
     * updateButtonState.
     */
    private boolean mLegalChecked;
    private boolean mPrivacyChecked;

    @Override
    protected String getLayoutId() {
        return "global_fragment_legal_terms";
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected void onInitView() {
        setViews();
    }

    private void setViews() {
        // Recorded before the contract check, so the show event is logged even when the page
        // closes immediately.
        EventRecorder.getInstance().recordLegalTermsShow();
        final PrivacyStateBean privacyState = SdkSessionState.getInstance().getPrivacyState();
        // At least two entries are required because indexes 0 and 1 are read below.
        if (privacyState != null && privacyState.getPrivacyContractV3() != null && privacyState.getPrivacyContractV3().size() >= 2) {
            mTitle.setTitleText(ResourceUtil.getString(mActivity, "global_lib_center_legal_item"));

            mLegalCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mLegalChecked = isChecked;
                    updateButtonState();
                }
            });
            // The same content string is passed as both the full text and the clickable part.
            String legalTitle = privacyState.getPrivacyContractV3().get(0).getContent();
            mLegalText.setAllText(legalTitle)
                    .setSubOneText(legalTitle)
                    .setHasUnderLine(true)
                    .setClickTextColor(CompatUtil.getColor(mActivity, ResourceUtil.getColorId(mActivity, "global_lib_legal_terms_color")))
                    .setSubOneListener(new StyleTextView.OnClickItemListener() {
                        @Override
                        public void onClick(View view) {
                            // The URL is read from the list again at click time, through the
                            // captured privacyState.
                            GlobalSDKUIPlatform.getInstance().openUrlByGame(mActivity, privacyState.getPrivacyContractV3().get(0).getUrl(), true);
                        }
                    }).complete();

            mPrivacyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPrivacyChecked = isChecked;
                    updateButtonState();
                }
            });
            String privacyTitle = privacyState.getPrivacyContractV3().get(1).getContent();
            mPrivacyText.setAllText(privacyTitle)
                    .setSubOneText(privacyTitle)
                    .setClickTextColor(CompatUtil.getColor(mActivity, ResourceUtil.getColorId(mActivity, "global_lib_legal_terms_color")))
                    .setHasUnderLine(true)
                    .setSubOneListener(new StyleTextView.OnClickItemListener() {
                        @Override
                        public void onClick(View view) {
                            GlobalSDKUIPlatform.getInstance().openUrlByGame(mActivity, privacyState.getPrivacyContractV3().get(1).getUrl(), true);
                        }
                    }).complete();

            mGoLoginBtn.setOnClickListener(new SafeOnClickListener(mActivity) {
                @Override
                public void onSafeClick(View v) {
                    onClickLoginGame();
                    EventRecorder.getInstance().recordLegalTermsLogin();
                }
            });
            // Attaching a click listener makes the button clickable, so it is disabled again here;
            // updateButtonState enables it once both boxes are checked.
            mGoLoginBtn.setClickable(false);

            mAgreeAllBtn.setOnClickListener(new SafeOnClickListener(mActivity) {
                @Override
                public void onSafeClick(View v) {
                    // setChecked fires the change listeners when the state actually changes, so
                    // both fields and the button state update before login proceeds.
                    mLegalCheck.setChecked(true);
                    mPrivacyCheck.setChecked(true);
                    onClickLoginGame();
                    EventRecorder.getInstance().recordLegalTermsAgreeAll();
                }
            });
        } else {
            // No terms to show, so agreement is reported straight away; with no callback
            // registered, the activity just closes.
            if (SdkSessionState.getInstance().getLegalTermsCallback() != null) {
                SdkSessionState.getInstance().getLegalTermsCallback().onAgreed();
            }
            // Finishes the hosting activity, not only this fragment.
            mActivity.finish();
        }
    }

    private void updateButtonState() {
        // Both boxes must be checked; unchecking either one disables the button again.
        if (mLegalChecked && mPrivacyChecked) {
            showCanClickView();
        } else {
            showCannotClickView();
        }
    }

    /**
     * Leaving the page must go through login or agree-all.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this page.
    }

    private void showCanClickView() {
        mGoLoginBtn.setClickable(true);

        mGoLoginBtn.setBackground(CompatUtil.getDrawable(mActivity, ResourceUtil.getDrawableId(mActivity, "global_lib_red_selector")));
    }

    private void showCannotClickView() {
        mGoLoginBtn.setClickable(false);

        mGoLoginBtn.setBackground(CompatUtil.getDrawable(mActivity, ResourceUtil.getDrawableId(mActivity, "global_lib_gray_solid_bg")));
    }

    private void onClickLoginGame() {
        // Migration mode is set before the request, whatever its outcome.
        SdkSessionState.getInstance().setMigrationMode(true);
        // An error is only logged; the user then continues exactly as on success, with the
        // callback and finish.
        ApiClient.notifyPrivacyRead(mActivity, 1, new ApiCallback<Object>(mActivity) {
            @Override
            protected void onError(int code, String errorMsg) {
                Logger.error("---UIObserver---   notifyPrivacyRead" + "\t" + "code:" + code + "\t" + "errorMsg:" + errorMsg);
                if (SdkSessionState.getInstance().getLegalTermsCallback() != null) {
                    SdkSessionState.getInstance().getLegalTermsCallback().onAgreed();
                }
                mActivity.finish();
            }

            @Override
            protected void onSuccess(Object bean) {
                /* agreed */
                if (SdkSessionState.getInstance().getLegalTermsCallback() != null) {
                    SdkSessionState.getInstance().getLegalTermsCallback().onAgreed();
                }
                mActivity.finish();
            }

            @Override
            protected String setTag() {
                // Tags the request with this fragment instance's string form.
                return FragmentLegalTerms.this.toString();
            }
        });
    }

    /**
     * Held in SdkSessionState and invoked when the user agrees, or when there are too few terms to
     * show.
     */
    public interface LegalTermsCallback {

        void onAgreed();
    }

}
