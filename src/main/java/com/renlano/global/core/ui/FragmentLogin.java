/*
 * Builds the main login screen: it reads the enabled login types from SdkSessionState, fills up to
 * three buttons from the first entries, and routes each tap through handleLoginType to guest,
 * phone, migration-code or third-party login in the base fragment. onInitData must run before
 * onInitView, because the button setup and every margin layout branch on the size of mLoginTypes.
 * initPrivacyView then picks one of six ConstraintSet margin layouts from the session login type
 * and the list size, and shows the privacy text only when that type is neither 0 nor 1. A link
 * opens FragmentLoginOtherWays for the full list. The logo comes from a game resource when its
 * size matches.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.CompatUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.ViewUtil;
import com.renlano.global.core.GlobalSDKUIPlatform;
import com.renlano.global.core.bean.PrivacyContentBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.ui.base.BaseLoginFragment;
import com.renlano.global.core.ui.view.StyleTextView;
import com.renlano.global.core.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentLogin extends BaseLoginFragment {
    private static final String TAG = "---FragmentLogin---";
    /**
     * Required pixel size of a game-supplied guest logo. checkLogoSize accepts only an exact
     * match, so 250 by 64 passes and 500 by 128 falls back to the default logo.
     */
    private static final int GUEST_LOGO_WIDTH = 250;
    private static final int GUEST_LOGO_HEIGHT = 64;
    @ViewMapping(str_ID = "global_iv_login_logo", type = "id")
    ImageView mGuestLoginLogo;
    @ViewMapping(str_ID = "global_btn_login_above", type = "id")
    Button mGlobalBtnLoginAbove;
    @ViewMapping(str_ID = "global_btn_login_middle", type = "id")
    Button mGlobalBtnLoginMiddle;
    @ViewMapping(str_ID = "global_btn_login_bottom", type = "id")
    Button mGlobalBtnLoginBottom;
    @ViewMapping(str_ID = "global_img_login_other", type = "id")
    ImageView mGlobalImgLoginOther;
    @ViewMapping(str_ID = "global_tv_login_other", type = "id")
    TextView mGlobalTvLoginOther;
    @ViewMapping(str_ID = "global_cc_login", type = "id")
    ConstraintLayout mGlobalCcLogin;
    @ViewMapping(str_ID = "global_tv_privacy", type = "id")
    StyleTextView mGlobalTvPrivacy;
    /**
     * Reused by every margin layout. Each branch clones the container's current constraints first,
     * so only the margins it sets change and the rest of the layout file stays in force.
     */
    private ConstraintSet applyConstraintSet = new ConstraintSet();
    /**
     * Enabled login types in display order. It starts empty and is replaced in onInitData, so it
     * is never null when the view code reads it.
     */
    private List<Integer> mLoginTypes = new ArrayList<>();

    @Override
    protected String getLayoutId() {
        return "global_fragment_login_view";
    }

    @Override
    protected void refreshViewForLanguageChanged(Context newContext) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag on SdkSessionState when this screen is destroyed.
        SdkSessionState.getInstance().setGuestMode(false);
    }

    @Override
    public void onBackPressed() {
        // Reports a cancel only when this is the last fragment on the stack and a callback was
        // registered, then lets the base class handle navigation as usual.
        if (currentFragmentIsTheLastOne(this) && SdkSessionState.getInstance().getLoginCallback() != null) {
            SdkSessionState.getInstance().getLoginCallback().onLoginCancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onInitData() {
        //获取登录类型
        List<Integer> loginTypes = SdkSessionState.getInstance().getIdList();
        // A null list becomes an empty one, so the later size checks and the isEmpty guard in
        // initLoginBtn never see null.
        mLoginTypes = loginTypes == null ? new ArrayList<Integer>() : loginTypes;
    }

    @Override
    protected void onInitView() {
        // Order matters: the logo and buttons are set before initPrivacyView, which then hides
        // some of those buttons and moves their margins.
        EventRecorder.getInstance().onLoginPageShow();
        mGuestLoginLogo.setImageResource(getGuestLoginLogo());
        initLoginBtn();
        initPrivacyView();
        initOtherWayClick();
    }

    private void initPrivacyView() {
        // Session login types 0 and 1 hide the privacy line, and any other value shows it. Both
        // paths choose their margins by list size.
        if (SdkSessionState.getInstance().getLoginType() != 0 && SdkSessionState.getInstance().getLoginType() != 1) {
            showPrivacyView();
        } else {
            //隐藏协议
            hidePrivacyView();
        }
    }

    private void hidePrivacyView() {
        mGlobalTvPrivacy.setVisibility(View.GONE);
        // With one login type only the above and middle buttons stay visible. The bottom button
        // and the other-ways link are hidden, and the freed space goes to larger margins, 60 dp
        // under the middle button here.
        if (mLoginTypes.size() == 1) {
            mGlobalTvLoginOther.setVisibility(View.GONE);
            mGlobalImgLoginOther.setVisibility(View.GONE);
            mGlobalBtnLoginBottom.setVisibility(View.GONE);
            applyConstraintSet.clone(mGlobalCcLogin);
            // getViewId looks ids up by the same names the ViewMapping fields use, and dp2px turns
            // each dp value into pixels for the current screen.
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_middle"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 60.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_above"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 10.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_iv_login_logo"), ConstraintSet.TOP, ViewUtil.dp2px(mActivity, 10.0F));
            applyConstraintSet.applyTo(mGlobalCcLogin);
        } else if (mLoginTypes.size() == 2) {
            mGlobalTvLoginOther.setVisibility(View.GONE);
            mGlobalImgLoginOther.setVisibility(View.GONE);
            applyConstraintSet.clone(mGlobalCcLogin);
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_bottom"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 34.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_middle"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 15.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_above"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 15.0F));
            applyConstraintSet.applyTo(mGlobalCcLogin);
        } else {
            applyConstraintSet.clone(mGlobalCcLogin);
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_tv_login_other"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 5.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_bottom"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 5.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_middle"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 10.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_above"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 10.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_iv_login_logo"), ConstraintSet.TOP, ViewUtil.dp2px(mActivity, 4.0F));
            applyConstraintSet.applyTo(mGlobalCcLogin);
        }
    }


    private void showPrivacyView() {
        if (mLoginTypes.size() == 1) {
            mGlobalTvLoginOther.setVisibility(View.GONE);
            mGlobalImgLoginOther.setVisibility(View.GONE);
            mGlobalBtnLoginBottom.setVisibility(View.GONE);
            applyConstraintSet.clone(mGlobalCcLogin);
            // Same button layout as the hidden-privacy case, but with a smaller gap (28 dp instead
            // of 60 under the middle button) to leave room for the privacy text.
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_middle"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 28.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_above"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 10.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_iv_login_logo"), ConstraintSet.TOP, ViewUtil.dp2px(mActivity, 10.0F));
            applyConstraintSet.applyTo(mGlobalCcLogin);
        } else if (mLoginTypes.size() == 2) {
            mGlobalTvLoginOther.setVisibility(View.GONE);
            mGlobalImgLoginOther.setVisibility(View.GONE);
            applyConstraintSet.clone(mGlobalCcLogin);
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_bottom"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 10.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_middle"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 10.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_above"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 10.0F));
            applyConstraintSet.applyTo(mGlobalCcLogin);
        } else {
            applyConstraintSet.clone(mGlobalCcLogin);
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_middle"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 5.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_btn_login_above"), ConstraintSet.BOTTOM, ViewUtil.dp2px(mActivity, 5.0F));
            applyConstraintSet.setMargin(ResourceUtil.getViewId(mActivity, "global_iv_login_logo"), ConstraintSet.TOP, ViewUtil.dp2px(mActivity, 4.0F));
            applyConstraintSet.applyTo(mGlobalCcLogin);
        }
        // With no privacy content in the session the margins are still adjusted, but the
        // StyleTextView keeps whatever text the layout gives it.
        PrivacyContentBean protocolBean = SdkSessionState.getInstance().getPrivacyContent();
        if (protocolBean != null) {
            String allText = protocolBean.getContent();
            String subOneText = protocolBean.getPrivacy();
            String subTwoText = protocolBean.getProtocol();
            // The full sentence and its two clickable sub-strings are set in this chained order,
            // and complete() is called last.
            mGlobalTvPrivacy
                    .setAllText(allText)
                    .setSubOneText(subOneText)
                    .setSubOneListener(new StyleTextView.OnClickItemListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转隐私政策
                            String privacyUrl = SdkSessionState.getInstance().getPrivacyVersion() + ResourceUtil.getString(mActivity, "global_lib_html_suffix");
                            GlobalSDKUIPlatform.getInstance().openUrlByGame(mActivity, privacyUrl, true);
                            EventRecorder.getInstance().onLoginPrivacyClick();
                        }
                    })
                    .setSubTwoText(subTwoText)
                    .setSubTwoListener(new StyleTextView.OnClickItemListener() {
                        @Override
                        public void onClick(View view) {
                            String protocolUrl = SdkSessionState.getInstance().getChannel() + ResourceUtil.getString(mActivity, "global_lib_html_suffix");
                            GlobalSDKUIPlatform.getInstance().openUrlByGame(mActivity, protocolUrl, true);
                            EventRecorder.getInstance().onLoginPrivacyClick();
                        }
                    })
                    .complete();
        }

    }

    private void initOtherWayClick() {
        mGlobalTvLoginOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null sends no arguments, because the other-ways page reads the login
                // types from SdkSessionState itself.
                switchFragment(FragmentLoginOtherWays.class, null);
            }
        });
    }

    private void initLoginBtn() {
        // With no types the buttons keep their layout defaults and get no click listeners.
        if (mLoginTypes.isEmpty()) {
            Logger.debug("登录类型列表为空");
            return;
        }
        Logger.debug(mLoginTypes.toString());
        final int loginTypeAbove = mLoginTypes.get(0);
        // Missing slots default to 0, the value handleLoginType treats as guest login. With [5]
        // the middle button becomes guest, and with [5, 7] the bottom one does. Entries past the
        // third get no button here and are only reachable through the other-ways page.
        final int loginTypeMiddle = mLoginTypes.size() == 1 ? 0 : mLoginTypes.get(1);
        final int loginTypeBottom = mLoginTypes.size() <= 2 ? 0 : mLoginTypes.get(2);
        // Each button's icon and label come from resource names built from its type. The icon name
        // comes from ConvertUtil.getIconName. The label is the shared prefix string, a space, then
        // the name string whose key ends with ConvertUtil.getThirdTypeName.
        mGlobalBtnLoginAbove.setCompoundDrawablesWithIntrinsicBounds(
                CompatUtil.getDrawable(mActivity, ResourceUtil.getDrawableId(mActivity, ConvertUtil.getIconName(loginTypeAbove))),
                null, null, null);
        mGlobalBtnLoginAbove.setText(String.format(Locale.getDefault(), "%s %s",
                ResourceUtil.getString(mActivity, "global_lib_view_login_prefix"), ResourceUtil.getString(mActivity, "global_lib_login_name_" + ConvertUtil.getThirdTypeName(loginTypeAbove))));
        mGlobalBtnLoginAbove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLoginType(loginTypeAbove);
            }
        });
        mGlobalBtnLoginMiddle.setCompoundDrawablesWithIntrinsicBounds(
                CompatUtil.getDrawable(mActivity, ResourceUtil.getDrawableId(mActivity, ConvertUtil.getIconName(loginTypeMiddle))),
                null, null, null);
        mGlobalBtnLoginMiddle.setText(String.format(Locale.getDefault(), "%s %s",
                ResourceUtil.getString(mActivity, "global_lib_view_login_prefix"), ResourceUtil.getString(mActivity, "global_lib_login_name_" + ConvertUtil.getThirdTypeName(loginTypeMiddle))));
        mGlobalBtnLoginMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLoginType(loginTypeMiddle);
            }
        });
        mGlobalBtnLoginBottom.setCompoundDrawablesWithIntrinsicBounds(
                CompatUtil.getDrawable(mActivity, ResourceUtil.getDrawableId(mActivity, ConvertUtil.getIconName(loginTypeBottom))),
                null, null, null);
        mGlobalBtnLoginBottom.setText(String.format(Locale.getDefault(), "%s %s",
                ResourceUtil.getString(mActivity, "global_lib_view_login_prefix"), ResourceUtil.getString(mActivity, "global_lib_login_name_" + ConvertUtil.getThirdTypeName(loginTypeBottom))));
        mGlobalBtnLoginBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLoginType(loginTypeBottom);
            }
        });
    }

    private void handleLoginType(int loginType) {
        // Type 0 goes to guest login, 7 to phone login and 13 to migration-code login, and every
        // other value is passed to thirdAuth unchanged. The click event is recorded after dispatch
        // for every type.
        if (loginType == 0) {
            guestLogin(mActivity, this);
        } else if (loginType == 7) {
            phoneLogin(mActivity);
        } else if (loginType == 13) {
            migrationCodeLogin(mActivity);
        } else {
            thirdAuth(mActivity, this, loginType);
        }
        EventRecorder.getInstance().onLoginTypeClick(ConvertUtil.getTypeName(loginType));
    }

    private int getGuestLoginLogo() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the image bounds, filling outWidth and outHeight without allocating the
        // bitmap, so the size check costs no pixel memory.
        options.inJustDecodeBounds = true;
        // 游戏设置的 guest 登录 logo 资源索引
        int logoId = ResourceUtil.getDrawableId(mActivity, "game_guest_login_logo");
        // A zero id is treated as no game logo. That case and a logo of the wrong size both fall
        // back to the resource global_lib_login_logo.
        if (logoId != 0) {
            BitmapFactory.decodeResource(getResources(), logoId, options);
            if (checkLogoSize(options.outWidth, options.outHeight)) {
                Logger.debug(TAG + "setting guest login logo success");
                return logoId;
            }
        }
        Logger.debug(TAG + "The game failed to set guest login logo");
        return ResourceUtil.getDrawableId(mActivity, "global_lib_login_logo");
    }

    private boolean checkLogoSize(int width, int height) {
        Logger.debug(TAG + "游戏设置guest登录logo；宽：" + width + "\t高：" + height);
        return GUEST_LOGO_WIDTH == width && GUEST_LOGO_HEIGHT == height;
    }
}
