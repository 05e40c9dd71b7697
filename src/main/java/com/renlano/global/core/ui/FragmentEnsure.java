/*
 * Shows a typed-confirmation screen that either deletes the current account or replaces it with a
 * new guest account, depending on a boolean argument read in onInitData. The ensure button starts
 * unclickable. A text watcher makes it clickable and restyles it only while the trimmed input
 * equals "OK", ignoring case. A click sends the delete or new-guest request through ApiClient,
 * using the uid and token held in the SdkSessionState singleton. On success it clears or replaces
 * that session and closes the screen; show, result and cancel events are recorded only in
 * new-guest mode.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.util.CompatUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.db.AccountDbManager;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.observer.ui.ApiCallback;
import com.renlano.global.core.ui.base.BaseLanguageFragment;
import com.renlano.global.core.utils.DeviceUtil;
import com.renlano.global.core.assist.LoginAssistPlatform;
import com.renlano.global.core.moudle.record.EventRecorder;

public class FragmentEnsure extends BaseLanguageFragment {

    /**
     * Argument key read in onInitData; true selects delete mode, while a missing key or missing
     * arguments leave new-guest mode.
     */
    public static final String FRAGMENT_FROM_DELETE = "fragment_from_delete";
    /**
     * Confirmation word the user must type; it is compared after trimming and ignoring case, so "
     * ok " also counts.
     */
    public static final String OK = "OK";

    private static final String TAG = "---FragmentEnsure---";

    @ViewMapping(str_ID = "global_create_title", type = "id")
    private TextView mCreateTitle;
    @ViewMapping(str_ID = "global_create_cancel", type = "id")
    private Button mCancelView;
    @ViewMapping(str_ID = "global_create_ensure", type = "id")
    private Button mEnsureView;
    @ViewMapping(str_ID = "global_create_input", type = "id")
    private EditText mInputView;
    /**
     * Drives the title, the button label, which request the ensure click sends and whether events
     * are recorded, so it must be set from the arguments before setViews runs.
     */
    private boolean isDelete = false;

    /**
     * Does nothing when no user is in session. The device identifier is sent along with the uid
     * and token of the current user.
     */
    private void deleteAccount() {
        final UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        if (userInfo != null) {
            ApiClient.deleteUser(mActivity, userInfo.getUid(), userInfo.getToken(), DeviceUtil.getDeviceIdentifier(mActivity), new ApiCallback<Object>(mActivity) {
                @Override
                protected void onError(int code, String errorMsg) {
                    Logger.error("---UIObserver---    code : " + code + " errorMsg : " + errorMsg);
                    // Only code -1 shows a toast; any other error code is just logged and the
                    // screen stays open.
                    if (code == -1) {
                        ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_warm_prompt_hint"));
                    }
                }

                @Override
                protected void onSuccess(Object bean) {
                    Logger.debug("---UIObserver---   delete user success");
                    // Stores true under this preference key before the local account data is
                    // removed.
                    PreferenceUtil.put(mActivity, "preference_param_show_login_token", true);

                    /* delete the db cache. */
                    AccountDbManager.getInstance().removeAccountByUid(userInfo.getUid());
                    // The session is cleared after the database removal; userInfo was captured as
                    // a final local, so its uid stays available for the removal either way.
                    SdkSessionState.getInstance().clearUserInfo();
                    // The logout callback is optional; with none registered the game is not
                    // notified, but the screen still closes.
                    if (SdkSessionState.getInstance().getLogoutCallback() != null) {
                        /* notify the game. */
                        SdkSessionState.getInstance().getLogoutCallback().onLogoutSuccess("delete_user");
                    }
                    finishSelf();

                }

                @Override
                protected String setTag() {
                    // Tags the request with this fragment instance's string form.
                    return FragmentEnsure.this.toString();
                }
            });
        }
    }

    /**
     * Requires a session user with a non-empty token, otherwise the click does nothing. Both
     * outcomes record result event type 1, with "success" or "failed".
     */
    private void goNewGuest() {
        if (SdkSessionState.getInstance().getUserInfo() != null && !TextUtils.isEmpty(SdkSessionState.getInstance().getUserInfo().getToken())) {
            ApiClient.createNewGuest(mActivity, SdkSessionState.getInstance().getUserInfo().getToken(), SdkSessionState.getInstance().getUserInfo().getUid(), new ApiCallback<LoginBean>(mActivity) {
                @Override
                protected void onError(int code, String errorMsg) {
                    recordEvent(1, "failed");
                    Logger.error("---UIObserver---   newGuest onError : " + errorMsg);
                    if (code == -1) {
                        ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_net_error_hint"));
                    }
                }

                @Override
                protected void onSuccess(LoginBean bean) {
                    recordEvent(1, "success");
                    Logger.debug("---UIObserver---   newGuest onSuccess : " + bean.toString());
                    // Passes the returned LoginBean to LoginAssistPlatform to switch to the new
                    // guest before this screen closes.
                    LoginAssistPlatform.logoutToGuest(mActivity, bean);
                    finishSelf();
                }

                @Override
                protected String setTag() {
                    return FragmentEnsure.this.toString();
                }
            });
        }
    }

    /**
     * Title and ensure label differ by mode; the cancel label and the input hint are shared by
     * both modes.
     */
    private void initResourcesView(Context context) {
        if (isDelete) {
            mCreateTitle.setText(ResourceUtil.getString(context, "global_lib_delete_tip_text"));
            mEnsureView.setText(ResourceUtil.getString(context, "global_lib_delete"));
        } else {
            mCreateTitle.setText(ResourceUtil.getString(context, "global_lib_create_title"));
            mEnsureView.setText(ResourceUtil.getString(context, "global_lib_create_ensure"));
        }

        mCancelView.setText(ResourceUtil.getString(context, "global_lib_create_cancel"));
        mInputView.setHint(ResourceUtil.getString(context, "global_lib_create_input_hint"));
    }

    /**
     * The cancel event is recorded only in new-guest mode; the screen then leaves through
     * onBackPressed.
     */
    private void onClickCancelView() {
        if (!isDelete) {
            recordEvent(2, null);
        }
        onBackPressed();
    }

    /**
     * Reached only while the button is clickable, that is, after the input has matched the
     * confirmation word.
     */
    private void onClickEnsureView() {
        if (isDelete) {
            deleteAccount();
        } else {
            goNewGuest();
        }
    }

    /**
     * Type 0 records the show event, 1 the result with its state and 2 the cancel. Nothing is
     * recorded without a session user, and any other type only logs an error.
     */
    private void recordEvent(int type, String state) {
        if (SdkSessionState.getInstance().getUserInfo() == null) {
            return;
        }
        switch (type) {
            case 0:
                EventRecorder.getInstance().recordEnsureShow("ge", SdkSessionState.getInstance().getUserInfo().getUid());
                break;
            case 1:
                EventRecorder.getInstance().recordEnsureResult("ge", SdkSessionState.getInstance().getUserInfo().getUid(), state);
                break;
            case 2:
                EventRecorder.getInstance().recordEnsureCancel("ge", SdkSessionState.getInstance().getUserInfo().getUid());
                break;
            default:
                Logger.error("---FragmentEnsure---recordEvent type is error");
                break;
        }
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }

    @Override
    protected void onInitData() {
        // Without arguments the default false stays, meaning new-guest mode.
        if (getArguments() != null) {
            isDelete = getArguments().getBoolean(FRAGMENT_FROM_DELETE, false);
        }
    }

    @Override
    protected void onInitView() {
        setViews();
    }

    private void setViews() {
        initResourcesView(mActivity);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancelView();
            }
        });
        mEnsureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEnsureView();
            }
        });
        // setOnClickListener makes a view clickable, so the button must be disabled after the
        // listener is attached, until the word is typed.
        mEnsureView.setClickable(false);
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.debug(TAG + "onTextChanged : " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.debug(TAG + "afterTextChanged : " + s.toString());
                // For example, "ok" or " OK " enable the button, and editing it to "OKK" disables
                // it again.
                if (OK.equalsIgnoreCase(s.toString().trim())) {
                    showCanClickView();
                } else {
                    showCannotClickView();
                }
            }
        });
        // The show event is recorded only in new-guest mode.
        if(!isDelete){
            recordEvent(0, null);
        }
    }

    /**
     * Enabled look: red selector background with white text.
     */
    private void showCanClickView() {
        mEnsureView.setClickable(true);
        mEnsureView.setBackground(CompatUtil.getDrawable(mActivity, ResourceUtil.getDrawableId(mActivity, "global_lib_red_selector")));
        mEnsureView.setTextColor(CompatUtil.getColor(mActivity, ResourceUtil.getColorId(mActivity, "global_lib_primary_white")));
    }

    /**
     * Disabled look: grey stroke background with a muted text colour.
     */
    private void showCannotClickView() {
        mEnsureView.setClickable(false);
        mEnsureView.setBackground(CompatUtil.getDrawable(mActivity, ResourceUtil.getDrawableId(mActivity, "global_lib_grey_stroke_bg")));
        mEnsureView.setTextColor(CompatUtil.getColor(mActivity, ResourceUtil.getColorId(mActivity, "global_lib_token_bg_color")));
    }

    /**
     * Returns a layout resource name rather than a numeric id.
     */
    @Override
    protected String getLayoutId() {
        return "global_fragment_create_ensure_view";
    }
}
