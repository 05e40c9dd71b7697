/*
 * Shows the most recent locally saved account and lets the player log in again with its stored
 * token. On view init it queries the account database behind a loading dialog. A non-empty result
 * fills mAccountInfos, takes its first entry as the current account, and wires the click handlers,
 * the popup list and the labels. An empty result or a query error switches to FragmentLogin
 * instead. The popup lists every stored account: picking one changes the current account, and
 * deleting one asks the server and then removes it locally whatever the server answers. The login
 * button sends the current token and routes the result to account recovery, a bind hint screen, or
 * LoginAssistPlatform.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.ui.view.LoadingDialog;
import com.renlano.global.base.util.DateUtil;
import com.renlano.global.base.util.DialogUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.base.util.ViewUtil;
import com.renlano.global.core.adapter.TokenAdapter;
import com.renlano.global.core.assist.LoginAssistPlatform;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.db.AccountDbManager;
import com.renlano.global.core.db.AccountInfo;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;
import com.renlano.global.core.net.observer.ui.ApiCallback;
import com.renlano.global.core.ui.base.BaseLanguageFragment;
import com.renlano.global.core.utils.ConvertUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentLoginToken extends BaseLanguageFragment {
    private static final String TAG = "---FragmentLoginToken---";

    /**
     * Caps the popup list height at this many rows, so with more accounts the list still gets only
     * three rows of height.
     */
    private static final int MAX_ITEM_COUNT = 3;
    /**
     * The game-supplied logo must match 200 by 50 exactly, otherwise the library logo is used.
     */
    private static final int TOKEN_LOGO_WIDTH = 200;
    private static final int TOKEN_LOGO_HEIGHT = 50;

    @ViewMapping(str_ID = "global_iv_token_login_logo", type = "id")
    ImageView mTokenLoginLogo;
    @ViewMapping(str_ID = "img_token_type", type = "id")
    ImageView mImgTokenType;
    @ViewMapping(str_ID = "tv_token_name", type = "id")
    TextView mTvTokenName;
    @ViewMapping(str_ID = "tv_token_login_time", type = "id")
    TextView mTvTokenLoginTime;
    @ViewMapping(str_ID = "btn_token_login", type = "id")
    Button mBtnTokenLogin;
    @ViewMapping(str_ID = "tv_token_login_other_ways", type = "id")
    TextView mTvTokenLoginOtherWays;
    @ViewMapping(str_ID = "img_token_login_show_more", type = "id")
    ImageView mImgTokenLoginShowMore;
    /**
     * Its measured width and height become the popup width and the per-row height, and it is also
     * the popup's anchor.
     */
    @ViewMapping(str_ID = "view_last_token", type = "id")
    View mViewLastToken;

    private RecyclerView mRvTokenList;
    private TokenAdapter mTokenAdapter;
    private PopupWindow mTokenPopupWindow;

    /**
     * The same list instance is handed to TokenAdapter, so every change here must be followed by
     * an adapter notification.
     */
    private List<AccountInfo> mAccountInfos = new ArrayList<>();
    /**
     * Stays null until the database query returns a non-empty list, and every method that reads it
     * runs only after setViews.
     */
    private AccountInfo mCurrentAccountInfo;
    private int mViewLastTokenWidth;
    private int mViewLastTokenHeight;

    /**
     * Only an exact match passes: 200 by 50 returns true, while 400 by 100 or 200 by 60 returns
     * false.
     */
    private boolean checkLogoSize(int width, int height) {
        Logger.debug(TAG + "游戏设置token登录logo；宽 = " + width + "\t高 = " + height);
        if (TOKEN_LOGO_WIDTH == width && TOKEN_LOGO_HEIGHT == height) {
            return true;
        }
        return false;
    }

    /**
     * Both callbacks call notifyRecycle, so the account is dropped from the database and the list
     * even when the server delete fails.
     */
    private void deleteFromServer(final AccountInfo accountInfo, final int pos) {
        ApiClient.deleteToken(mActivity,
                accountInfo.getToken(),
                accountInfo.getUid(),
                new ApiBaseObserver<Object>(mActivity) {
                    @Override
                    protected void onError(int code, String errorMsg) {
                        Logger.error(TAG + "tokenDelete error:" + "  code:" + code + "    errorMsg:" + errorMsg);
                        notifyRecycle(accountInfo, pos);
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        Logger.debug(TAG + "tokenDelete success");
                        notifyRecycle(accountInfo, pos);
                    }

                    @Override
                    protected String setTag() {
                        return FragmentLoginToken.this.toString();
                    }
                });
    }

    /**
     * The loading dialog is dismissed in onComplete or onError. On an empty result the switch to
     * FragmentLogin happens in onNext, before onComplete closes the dialog.
     */
    private void getLocalAccountAndHandle() {
        final LoadingDialog dialog = DialogUtils.show(mActivity);
        AccountDbManager.getInstance().queryAccounts(new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<AccountInfo> accountInfos) {
                if (null != accountInfos && !accountInfos.isEmpty()) {
                    // The list starts empty and is filled only here, and index 0 becomes the
                    // account shown first.
                    mAccountInfos.addAll(accountInfos);
                    mCurrentAccountInfo = mAccountInfos.get(0);
                    setViews();
                } else {
                    switchFragment(FragmentLogin.class, null, 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                DialogUtils.dismiss(dialog);
                Logger.error(TAG + "DB query fail：" + e.getMessage());
                switchFragment(FragmentLogin.class, null, 1);
            }

            @Override
            public void onComplete() {
                DialogUtils.dismiss(dialog);
            }
        });
    }

    /**
     * With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight without
     * keeping a bitmap. A drawable id of 0 means the game has no such resource, so the size check
     * is skipped and the library logo is returned.
     */
    private int getTokenLoginLogo() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int drawableId = ResourceUtil.getDrawableId(mActivity, "game_token_login_logo");
        if (drawableId != 0) {
            BitmapFactory.decodeResource(getResources(), drawableId, options);
            if (checkLogoSize(options.outWidth, options.outHeight)) {
                Logger.debug(TAG + "setting token login logo success");
                return drawableId;
            }
        }
        Logger.debug(TAG + "The game failed to set guest login logo");
        return ResourceUtil.getDrawableId(mActivity, "global_lib_token_login_logo");
    }

    private void initOnClickAction() {
        mBtnTokenLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRecorder.getInstance().onTokenLoginClick();
                tokenLogin();
            }
        });
        mTvTokenLoginOtherWays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRecorder.getInstance().onOtherWaysClick();
                switchFragment(FragmentLogin.class, null);
            }
        });
        mImgTokenLoginShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRecorder.getInstance().onShowMoreClick();
                // Height is the row height times the smaller of the account count and
                // MAX_ITEM_COUNT: with row height 120, two accounts give 240 and five accounts
                // give 360.
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(mViewLastTokenWidth,
                        mViewLastTokenHeight * (mAccountInfos.size() <= MAX_ITEM_COUNT ? mAccountInfos.size() : MAX_ITEM_COUNT));

                mRvTokenList.setLayoutParams(layoutParams);
                // The four-argument showAsDropDown needs API 19. In both branches the negative y
                // offset of one row height lifts the popup so it sits over the anchor row instead
                // of below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mTokenPopupWindow.showAsDropDown(mViewLastToken, 0,
                            -mViewLastTokenHeight, 1);
                } else {
                    mTokenPopupWindow.showAsDropDown(mViewLastToken, 0,
                            -mViewLastTokenHeight);
                }
            }
        });
    }

    /**
     * Runs once per successful query, from setViews. It creates mRvTokenList and mTokenAdapter,
     * which the show-more click and notifyRecycle later rely on.
     */
    private void initPopupWindow() {

        mViewLastTokenWidth = ViewUtil.getViewWidth(mViewLastToken);
        mViewLastTokenHeight = ViewUtil.getViewHeight(mViewLastToken);

        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        int layoutId = ResourceUtil.getLayoutId(mActivity, "global_popupwindow_token");
        View popupView = layoutInflater.inflate(layoutId, null);
        mTokenPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTokenPopupWindow.setAnimationStyle(ResourceUtil.getStyleId(mActivity, "pop_anim_style"));
        // A background drawable is set so that touches outside can dismiss the popup on platform
        // versions that require one.
        mTokenPopupWindow.setOutsideTouchable(true);
        mTokenPopupWindow.setBackgroundDrawable(new ColorDrawable());
        //初始化RecycleView
        mRvTokenList = popupView.findViewById(ResourceUtil.getViewId(mActivity, "rv_token_login_list"));
        mRvTokenList.setLayoutManager(new LinearLayoutManager(mActivity));
        mTokenAdapter = new TokenAdapter(mActivity, mAccountInfos);
        mTokenAdapter.setListener(new TokenAdapter.OnItemActionListener() {
            @Override
            public void onDeleteClick(final int position) {
                EventRecorder.getInstance().onDeleteClick();
                // The adapter position indexes mAccountInfos directly, since the adapter shows
                // that same list.
                AccountInfo accountInfo = mAccountInfos.get(position);
                deleteFromServer(accountInfo, position);
            }

            @Override
            public void onItemClick(int position) {
                // Selecting a row only switches the shown account and relabels the page. Logging
                // in still waits for the login button.
                mCurrentAccountInfo = mAccountInfos.get(position);
                refreshView();
                mTokenPopupWindow.dismiss();
            }
        });
        mRvTokenList.setAdapter(mTokenAdapter);

        View tvAddAccount = popupView.findViewById(ResourceUtil.getViewId(mActivity, "view_token_login_add"));
        tvAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRecorder.getInstance().onAddAccountClick();
                if (null != mTokenPopupWindow) {
                    mTokenPopupWindow.dismiss();
                }
                // Unlike the fallback paths, this switch omits the third argument.
                switchFragment(FragmentLogin.class, null);
            }
        });
    }

    /**
     * Type 0 is shown as the guest label followed by the uid. Other types show the stored name, or
     * the uid when the name is empty. The last-login time is formatted as month-day. The logo is
     * re-resolved on every refresh.
     */
    private void initResourcesView(Context context) {
        mBtnTokenLogin.setText(ResourceUtil.getString(context, "global_lib_login"));
        mTvTokenLoginOtherWays.setText(ResourceUtil.getString(context, "global_lib_other_ways_login"));

        //获取当前最近登录的账户
        if (mCurrentAccountInfo.getType() == 0) {
            mTvTokenName.setText(String.format(Locale.getDefault(),
                    "%s %s", ResourceUtil.getString(mActivity, "global_lib_guest"),
                    mCurrentAccountInfo.getUid()));
        } else {
            String name = TextUtils.isEmpty(mCurrentAccountInfo.getName()) ? mCurrentAccountInfo.getUid() : mCurrentAccountInfo.getName();
            mTvTokenName.setText(name);
        }
        mTvTokenLoginTime.setText((String.format(Locale.getDefault(),
                "%s %s", ResourceUtil.getString(mActivity, "global_lib_last_login"),
                DateUtil.formatDate(mCurrentAccountInfo.getLastLoginTime(), "MM-dd"))));
        mTokenLoginLogo.setImageResource(getTokenLoginLogo());
    }

    /**
     * Removes by object rather than by pos. When the deleted uid was the current account and
     * others remain, the first remaining entry becomes current. When none remain, the popup closes
     * and the full login screen takes over, so refreshView is never reached with an empty list.
     */
    private void notifyRecycle(AccountInfo accountInfo, int pos) {
        //删除数据库中指定的账号
        AccountDbManager.getInstance().removeAccount(accountInfo);
        mAccountInfos.remove(accountInfo);
        mTokenAdapter.notifyDataSetChanged();
        if (mCurrentAccountInfo.getUid().equals(accountInfo.getUid()) && mAccountInfos.size() != 0) {
            mCurrentAccountInfo = mAccountInfos.get(0);
        }
        if (mAccountInfos.size() == 0) {
            if (null != mTokenPopupWindow) {
                mTokenPopupWindow.dismiss();
            }
            switchFragment(FragmentLogin.class, null, 1);
        } else {
            refreshView();
        }
    }

    /**
     * When ConvertUtil yields no icon name for the type, the previous icon is left in place.
     */
    private void refreshView() {
        if (!TextUtils.isEmpty(ConvertUtil.getIconName(mCurrentAccountInfo.getType()))) {
            mImgTokenType.setImageResource(ResourceUtil.getDrawableId(mActivity, ConvertUtil.getIconName(mCurrentAccountInfo.getType())));
        }
        initResourcesView(mActivity);
    }

    /**
     * Order matters: the handlers and popup must exist before refreshView, and the popup step
     * reads the anchor size used by the show-more handler.
     */
    private void setViews() {
        initOnClickAction();
        initPopupWindow();
        refreshView();
    }

    private void tokenLogin() {
        ApiClient.loginWithToken(mActivity, mCurrentAccountInfo.getToken(), mCurrentAccountInfo.getUid(), new ApiCallback<LoginBean>(mActivity) {

            @Override
            protected void onError(int errorCode, String errorMsg) {
                Logger.error(TAG + "tokenLogin error: code:" + errorCode + "errorMsg:" + errorMsg);
                // 20001 opens the token error screen with the account's login type, -1 shows a
                // toast, and other codes are only logged. A failure event is recorded for every
                // code.
                if (errorCode == 20001) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_type", mCurrentAccountInfo.getType());
                    switchFragment(FragmentTokenErrorUI.class, bundle, 1);
                } else if (errorCode == -1) {
                    ToastUtil.showToast(ResourceUtil.getString(mActivity, "global_lib_warm_prompt_hint"));
                }
                EventRecorder.getInstance().logLoginFailure(ConvertUtil.getTypeName(mCurrentAccountInfo.getType()), "token", errorCode + ":" + errorMsg);
            }

            @Override
            protected void onSuccess(final LoginBean loginBean) {
                // A deleted account goes to the recovery screen with the returned uid, token and
                // expiry message. The return skips the success event and finishSelf.
                if (loginBean.getClientDeleted() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("recovery_account_hint_text", loginBean.getRecoverExpireMessage());
                    bundle.putString("recovery_account_uid", loginBean.getUid());
                    bundle.putString("recovery_account_token", loginBean.getToken());
                    bundle.putBoolean("recovery_account_from_ui", true);
                    switchFragment(FragmentAccountRecovery.class, bundle);
                    return;
                }
                // The hint needs server bind logic on, login type 0, the preference not turned off
                // (default true), and an age over 259200, which is 3 × 86400, so both times are
                // compared in seconds.
                if (loginBean.getUseOpenBindLogic() == 1 && loginBean.getLoginType() == 0) {
                    // show the bind hint for guest accounts older than three days
                    if (PreferenceUtil.getBoolean(mActivity, "preference_param_show_bind_hint", true) &&
                            (DateUtil.getCurrentTime() - loginBean.getCreateTime() > 259200L)) {
                        // This branch saves the session login, queues the login record, clears the
                        // token-page preference and opens the bind hint in a new activity, instead
                        // of calling handleLogin.
                        SdkSessionState.getInstance().setLoginBean(loginBean);
                        AccountDbManager.getInstance().enqueueLoginRecord(loginBean);
                        PreferenceUtil.putBoolean(mActivity, "preference_param_show_login_token", false);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("bind_hint_loginbean", loginBean);
                        Intent intent = ActivityLogin.getIntent(mContext, FragmentBindHint.class, bundle);
                        mContext.startActivity(intent);
                    } else {
                        LoginAssistPlatform.handleLogin(mContext, loginBean);
                    }
                } else {
                    LoginAssistPlatform.handleLogin(mContext, loginBean);
                }
                // Runs for both the bind-hint and the normal path, and the page then closes
                // itself.
                EventRecorder.getInstance().logLoginSuccess(ConvertUtil.getTypeName(loginBean.getLoginType()), loginBean.getUid(), "token");
                finishSelf();
            }

            @Override
            protected String setTag() {
                return FragmentLoginToken.this.toString();
            }
        }, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving this page always turns guest mode off in the shared session state.
        SdkSessionState.getInstance().setGuestMode(false);
    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_token_login";
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onInitView() {
        EventRecorder.getInstance().onTokenPageShow();
        getLocalAccountAndHandle();
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }

    @Override
    public void onBackPressed() {
        Logger.error("onBackPressed");
        super.onBackPressed();
        // After the base back handling, the game's login callback, if one is registered, is told
        // the login was cancelled.
        if (SdkSessionState.getInstance().getLoginCallback() != null) {
            SdkSessionState.getInstance().getLoginCallback().onLoginCancel();
        }
    }
}
