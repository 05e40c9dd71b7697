/*
 * Runs third-party sign-in through LoginManager2 for three flows: SDK login, checking a
 * third-party account, and binding one to a given user. On success, each flow first stores the
 * third-party identity in SdkSessionState via saveThirdInfo. It then sends the matching server
 * request, whose callback class handles the outcome. Auth failures map to code 102 and cancels to
 * 101, except that a login cancel calls onLoginCancel with no code. The class also opens the phone
 * and migration-code login screens. The result listener is stored in SdkSessionState before the
 * activity starts, and the display flags travel in a Bundle.
 */
package com.renlano.global.core.assist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renlano.global.base.exception.AppUninstallException;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.ThirdInfo;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.callback.ThirdBindCallback;
import com.renlano.global.core.net.callback.ThirdCheckCallback;
import com.renlano.global.core.net.callback.ThirdLoginCallback;
import com.renlano.global.core.ui.ActivityMigrationCodeLogin;
import com.renlano.global.core.ui.ActivityPhone;
import com.renlano.global.core.ui.FragmentMigrationCodeLogin;
import com.renlano.global.core.ui.FragmentPhone;
import com.renlano.global.core.utils.ConvertUtil;
import com.renlano.global.login.LoginListener;
import com.renlano.global.login.LoginManager2;
import com.renlano.global.login.ThirdLoginInfo;

public class ThirdAssistPlatform {

    /**
     * loginType is converted to a third-party type string for LoginManager2 and saveThirdInfo,
     * while the raw int is sent to the server.
     */
    public static void loginWithThird(Context context, int loginType) {
        LoginManager2.getInstance().login(context, ConvertUtil.getThirdType(loginType), new LoginListener() {
            @Override
            public void onLoginSuccess(ThirdLoginInfo loginInfo) {
                // saveThirdInfo must run first, because the next line reads the ThirdInfo it has
                // just stored.
                saveThirdInfo(ConvertUtil.getThirdType(loginType), loginInfo);
                ThirdInfo thirdInfo = SdkSessionState.getInstance().getThirdInfo();
                ApiClient.thirdLogin(context, loginType, thirdInfo, new ThirdLoginCallback(context, loginType));
            }

            @Override
            public void onLoginFail(@NonNull Throwable throwable) {

                // The uninstall tip is shown only for AppUninstallException and only when a
                // non-empty tip exists for this login type. Other failures are reported silently.
                if(throwable instanceof AppUninstallException && !TextUtils.isEmpty(ConvertUtil.getUninstallTip(context, loginType))){
                    ToastUtil.show(ConvertUtil.getUninstallTip(context,loginType));
                }
                // Requires a login callback in SdkSessionState. The current session id is passed
                // along with the failure.
                SdkSessionState.getInstance().getLoginCallback().onLoginFail(102, "third_auth_fail", SdkSessionState.getInstance().getSessionId());
                EventRecorder.getRecorder().logEvent(ConvertUtil.getThirdName(loginType), "user", "102:third_auth_fail : " + throwable.getMessage());
            }

            @Override
            public void onLoginCancel() {
                SdkSessionState.getInstance().getLoginCallback().onLoginCancel();

                // The cancel is reported without a code, but the analytics event still records it
                // as 101.
                EventRecorder.getRecorder().logEvent(ConvertUtil.getThirdName(loginType), "user", "101:third_auth_cancel");
            }
        });
    }

    /**
     * Uses the logged-in user's token from SdkSessionState, so a user must already be logged in.
     * The server outcome goes to the caller through ThirdCheckCallback.
     */
    public static void checkThirdUser(Context context, int loginType, IGlobalSdkAPICallback.ICheckThirdUserCallback checkThirdUserCallback) {
        LoginManager2.getInstance().login(context, ConvertUtil.getThirdType(loginType), new LoginListener() {
            @Override
            public void onLoginSuccess(ThirdLoginInfo loginInfo) {

                ThirdAssistPlatform.saveThirdInfo(ConvertUtil.getThirdType(loginType), loginInfo);
                ApiClient.checkThirdUser(context, loginType,
                        SdkSessionState.getInstance().getUserInfo().getToken(),
                        SdkSessionState.getInstance().getThirdInfo(),
                        new ThirdCheckCallback(context, checkThirdUserCallback));
            }

            @Override
            public void onLoginFail(@NonNull Throwable throwable) {
                if(throwable instanceof AppUninstallException && !TextUtils.isEmpty(ConvertUtil.getUninstallTip(context, loginType))){
                    ToastUtil.show(ConvertUtil.getUninstallTip(context,loginType));
                }
                // Both here and on cancel, the caller gets onCheckFail with no server call made.
                checkThirdUserCallback.onCheckFail(102,"third_auth_fail");
            }

            @Override
            public void onLoginCancel() {
                checkThirdUserCallback.onCheckFail(101,"third_auth_cancel");
            }
        });
    }

    /**
     * Unlike checkThirdUser, the uid and token come from the caller rather than from the session.
     */
    public static void bindThirdAccount(Context context, int loginType,String uid,String token, IGlobalSdkAPICallback.IThirdBindCallback iThirdBindCallback) {
        LoginManager2.getInstance().login(context, ConvertUtil.getThirdType(loginType), new LoginListener() {
            @Override
            public void onLoginSuccess(ThirdLoginInfo loginInfo) {
                saveThirdInfo(ConvertUtil.getThirdType(loginType), loginInfo);
                ThirdInfo thirdInfo = SdkSessionState.getInstance().getThirdInfo();
                ApiClient.bindThird(context, uid, token, loginType, thirdInfo, new ThirdBindCallback(context, iThirdBindCallback));
            }

            @Override
            public void onLoginFail(@NonNull Throwable throwable) {
                Logger.debug("---ThirdAssistPlatform---三方认证失败");
                if(throwable instanceof AppUninstallException && !TextUtils.isEmpty(ConvertUtil.getUninstallTip(context, loginType))){
                    ToastUtil.show(ConvertUtil.getUninstallTip(context,loginType));
                }
                // Auth failure and cancel both go to onBindFail, with codes 102 and 101.
                iThirdBindCallback.onBindFail(102,"third_auth_fail");
            }

            @Override
            public void onLoginCancel() {
                iThirdBindCallback.onBindFail(101,"third_auth_cancel");
            }
        });
    }




    /**
     * 让用户填写手机号码 (手机号验证码登录)  包含了activity并非 fragment
     */
    public static void showPhoneLogin(Context context, final FragmentPhone.PhoneResultListener phoneResultListener) {
        // Opens the phone screen with fragment login off and a non-transparent activity.
        startPhoneLoginFragment(context,false, phoneResultListener);
    }



    /**
     * 显示迁移码登录页面
     */
    public static void showMigrationCodeLogin(Context context,boolean isShowTips, ActivityMigrationCodeLogin.MCodeLoginListener listener) {

        // The listener is stored before the activity starts so the screen can find it. A later
        // call replaces it.
        SdkSessionState.getInstance().setMcodeLoginListener(listener);
        Bundle bundle = new Bundle();
        // isShowTips is stored under the "is_transparent" key.
        bundle.putBoolean("is_transparent",isShowTips);
        context.startActivity(ActivityMigrationCodeLogin.getIntent(context, FragmentMigrationCodeLogin.class, bundle));
    }


    private static void startPhoneLogin(Context context,boolean isFragmentLogin, FragmentPhone.PhoneResultListener phoneResultListener) {
        // Always requests a transparent activity. Its only caller, showTransparentPhoneLogin,
        // passes fragment login true.
        startPhoneActivity(context,isFragmentLogin,true,phoneResultListener);
    }

    private static void startPhoneActivity(Context context,boolean isFragmentLogin,boolean isTransparent,FragmentPhone.PhoneResultListener phoneResultListener){
        // The listener is held in SdkSessionState rather than passed in the Intent. Each call
        // overwrites the previous listener.
        SdkSessionState.getInstance().setPhoneResultListener(phoneResultListener);
        Bundle bundle = new Bundle();
        bundle.putBoolean("activity_phone_transparent_key",isTransparent);
        bundle.putBoolean("fragment_phone_login_key",isFragmentLogin);
        context.startActivity(ActivityPhone.getIntent(context, FragmentPhone.class,bundle));
    }

    /**
     * Builds a new ThirdInfo each time, so any earlier third-party identity in the session is
     * replaced entirely.
     */
    public static void saveThirdInfo(String thirdType, ThirdLoginInfo thirdLoginInfo) {
        ThirdInfo thirdInfo = new ThirdInfo();
        thirdInfo.setThirdType(thirdType);
        thirdInfo.setThirdId(thirdLoginInfo.getThirdId());
        thirdInfo.setThirdAuthToken(thirdLoginInfo.getThirdToken());
        thirdInfo.setThirdUsername(thirdLoginInfo.getThirdName());
        thirdInfo.setThirdEmail(thirdLoginInfo.getThirdEmail());
        thirdInfo.setThirdAvatar(thirdLoginInfo.getThirdAvatar());
        thirdInfo.setGoogleId(thirdLoginInfo.getGoogleId());
        SdkSessionState.getInstance().setThirdInfo(thirdInfo);
    }


    /**
     * 让用户填写手机号码 (手机号验证码登录)
     */
    public static void showPhoneLoginFragment(Context context, final FragmentPhone.PhoneResultListener phoneResultListener) {
        // Fragment login on and activity not transparent, whereas showPhoneLogin has both off.
        startPhoneLoginFragment(context,true, phoneResultListener);
    }



    private static void startPhoneLoginFragment(Context context,boolean isFragmentLogin, FragmentPhone.PhoneResultListener phoneResultListener) {
        // Always opens a non-transparent activity. Only the fragment-login flag varies, so the two
        // public callers differ only in that flag.
        startPhoneActivity(context,isFragmentLogin, false, phoneResultListener);
    }


    /**
     * Activity 透明方式登陆
     */
    public static void showTransparentPhoneLogin(Context context, final FragmentPhone.PhoneResultListener listener) {

        // Results in fragment login true and transparent true via startPhoneLogin.
        startPhoneLogin(context,true, listener);
    }
}
