/*
 * Shows the push terms text with agree and disagree buttons. Both lead to answer, which writes the
 * choice to preferences, closes the page and only then calls the static listener.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.ui.base.BaseLanguageFragment;

/**
 * Asks once whether the user agrees to push notifications, with the push terms of the config. The
 * answer is kept (the hint is not shown again) and goes to the listener set last; disagreeing also
 * turns the push setting off.
 */
public class FragmentNotificationAgreeHint extends BaseLanguageFragment {

    /**
     * Static, so it outlives any page instance and stays set until it is replaced; it must be set
     * before the page is answered, or the answer is only stored.
     */
    private static AgreeStateListener sListener;

    @ViewMapping(str_ID = "global_push_terms_text", type = "id")
    private TextView mTermsView;
    @ViewMapping(str_ID = "global_push_disagree", type = "id")
    private Button mDisagreeBtn;
    @ViewMapping(str_ID = "global_push_agree", type = "id")
    private Button mAgreeBtn;

    public static void setAgreeStateListener(AgreeStateListener listener) {
        sListener = listener;
    }

    @Override
    protected String getLayoutId() {
        return "global_ui_fragment_push_agree";
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onInitView() {
        // The session's server id holds the config's push terms.
        mTermsView.setText(SdkSessionState.getInstance().getServerId());
        mAgreeBtn.setText(ResourceUtil.getString(mActivity, "global_lib_push_agree"));
        mDisagreeBtn.setText(ResourceUtil.getString(mActivity, "global_lib_push_disagree"));
        mAgreeBtn.setOnClickListener(v -> answer(true));
        mDisagreeBtn.setOnClickListener(v -> answer(false));
    }

    private void answer(boolean agreed) {
        // Turned off on either answer. For example, disagree leaves show_push_terms, push_terms
        // and settings_push_state all false, while agree sets push_terms true and leaves the push
        // setting as it was.
        PreferenceUtil.putBoolean(mActivity, "preference_param_show_push_terms", false);
        PreferenceUtil.putBoolean(mActivity, "preference_param_push_terms", agreed);
        if (!agreed) {
            PreferenceUtil.putBoolean(mActivity, "preference_param_settings_push_state", false);
        }
        finishSelf();
        // With no listener set, the answer is only stored.
        if (sListener != null) {
            if (agreed) {
                sListener.onAgreed();
            } else {
                sListener.onDisagreed();
            }
        }
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }

    // The question stays until it is answered.
    @Override
    public void onBackPressed() {
    }

    public interface AgreeStateListener {
        void onAgreed();

        void onDisagreed();
    }
}
