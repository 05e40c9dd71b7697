/*
 * Builds a two-column grid of the session's login types minus 0, 7 and 13. On a tap it binds that
 * type to the guest account of the LoginBean passed in. Every way out goes through finishLogin,
 * which completes the login with the bound account, or with the guest's own on Back or "later",
 * and stores the checkbox choice.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.adapter.LoginTypeAdapter;
import com.renlano.global.core.assist.LoginAssistPlatform;
import com.renlano.global.core.assist.ThirdAssistPlatform;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.ui.base.BaseLanguageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks a guest of more than three days to bind a third-party account. Binding or going on without
 * it finishes the guest's login; "don't remind me" turns the hint off for good.
 */
public class FragmentBindHint extends BaseLanguageFragment {

    @ViewMapping(str_ID = "global_bind_hint_text", type = "id")
    private TextView mHintView;
    @ViewMapping(str_ID = "global_bind_hint_types", type = "id")
    private RecyclerView mTypesView;
    @ViewMapping(str_ID = "global_bind_hint_never", type = "id")
    private CheckBox mNeverCheck;
    @ViewMapping(str_ID = "global_bind_hint_later", type = "id")
    private Button mLaterBtn;

    private LoginBean mLoginBean;
    private final List<Integer> mBindTypes = new ArrayList<>();

    @Override
    protected String getLayoutId() {
        return "global_ui_fragment_bind_hint";
    }

    @Override
    protected void onInitData() {
        // The arguments must hold the LoginBean under this key. Its uid and token are used to
        // bind, and it completes the login when the user skips.
        mLoginBean = getArguments().getParcelable("bind_hint_loginbean");
        // Guest, phone and migration code are no accounts to bind.
        List<Integer> types = SdkSessionState.getInstance().getIdList();
        // A null id list leaves mBindTypes empty, so the grid shows nothing and only "later" or
        // Back remain.
        if (types != null) {
            for (Integer type : types) {
                if (type != 0 && type != 7 && type != 13) {
                    mBindTypes.add(type);
                }
            }
        }
    }

    @Override
    protected void onInitView() {
        mHintView.setText(ResourceUtil.getString(mActivity, "global_lib_bind_hint_text"));
        mNeverCheck.setText(ResourceUtil.getString(mActivity, "global_lib_bind_hint_never"));
        mLaterBtn.setText(ResourceUtil.getString(mActivity, "global_lib_bind_hint_later"));
        mLaterBtn.setOnClickListener(v -> onBackPressed());
        mTypesView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        LoginTypeAdapter adapter = new LoginTypeAdapter(mActivity, mBindTypes);
        // The adapter position indexes mBindTypes. For an id list [0, 2, 7, 13, 5] the grid holds
        // [2, 5], and a tap at position 1 binds type 5.
        adapter.setListener(pos -> ThirdAssistPlatform.bindThirdAccount(mActivity, mBindTypes.get(pos),
                mLoginBean.getUid(), mLoginBean.getToken(), new IGlobalSdkAPICallback.IThirdBindCallback() {
                    @Override
                    public void onBindSuccess(LoginBean loginBean) {
                        // The bound account's LoginBean, not the guest's, is handed on to the
                        // login.
                        finishLogin(loginBean);
                    }

                    @Override
                    public void onBindFail(int code, String msg) {
                        // A failed bind only shows the message; the page stays open for another
                        // try or for going on.
                        ToastUtil.showErrorToast(msg);
                    }
                }));
        mTypesView.setAdapter(adapter);
    }

    private void finishLogin(LoginBean loginBean) {
        // Read only when the page closes. Leaving the box unchecked keeps the stored preference as
        // it was rather than turning it back on.
        if (mNeverCheck.isChecked()) {
            PreferenceUtil.putBoolean(mActivity, "preference_param_show_bind_hint", false);
        }
        LoginAssistPlatform.handleLogin(mContext, loginBean);
        finishSelf();
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }

    // Back goes on without binding.
    @Override
    public void onBackPressed() {
        finishLogin(mLoginBean);
    }
}
