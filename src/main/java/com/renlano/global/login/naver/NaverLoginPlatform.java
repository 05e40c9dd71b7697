/*
 * Signs a user in with the Naver OAuth SDK and turns the result into a ThirdLoginInfo for the
 * inherited listener. initSdk must run before startLogin, because it sets up the static
 * OAuthLogin, the static LoginHandler that the SDK calls back, and the static ResultCallback bound
 * to this instance. The SDK reports the outcome to LoginHandler.run, which forwards it through
 * resultCallback to handleLoginResult. On success the access token drives fetchUserInfo, which
 * calls the profile API on an io thread, parses the JSON into UserInfoResponseBean and reports
 * success or failure on the main thread. A failed sign-in becomes either a cancel or a failure.
 */
package com.renlano.global.login.naver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.utils.AppUtils;
import com.renlano.global.base.util.DialogUtils;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.ui.view.LoadingDialog;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class NaverLoginPlatform extends BaseLoginPlatform {

    /**
     * All three are static, so every instance shares them; each initSdk call replaces all three,
     * and the callback then points at the most recently initialised instance.
     */
    private static OAuthLogin oauthLogin;
    private static ResultCallback resultCallback;
    private static LoginHandler loginHandler;

    /**
     * Shown when the profile request is subscribed and dismissed only in onNext or onError.
     */
    private LoadingDialog loadingDialog;

    /**
     * Lets the statically held handler reach handleLoginResult on the instance that ran initSdk.
     */
    private interface ResultCallback {
        void onResult(boolean success);
    }

    private static class LoginHandler extends OAuthLoginHandler {
        /**
         * Weak, so the statically held handler does not keep the Activity alive; once it is
         * collected, results are dropped with a warning and the listener hears nothing.
         */
        private WeakReference<Activity> activityRef;

        private LoginHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run(boolean success) {
            Context context = activityRef.get();
            if (context != null) {
                // The Activity is only checked for presence; the result itself goes to whichever
                // callback initSdk stored last.
                resultCallback.onResult(success);
            } else {
                Logger.w2("-----NaverLoginPlatform------Naver login error:context is null");
            }
        }
    }

    private void fetchUserInfo(final String accessToken) {
        // requestUserInfo and parseUserInfo both run on the io scheduler. A checked exception
        // thrown inside create, a null API result or a null parse result all surface as onError
        // rather than onNext.
        Observable.create((ObservableOnSubscribe<String>) emitter -> requestUserInfo(accessToken, emitter))
                .map((Function<String, UserInfoResponseBean>) NaverLoginPlatform::parseUserInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoResponseBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // onSubscribe runs on the thread that calls subscribe, before the io work
                        // starts, so the dialog is shown there and not on the io scheduler.
                        loadingDialog = DialogUtils.show(context);
                    }

                    @Override
                    public void onNext(@NonNull UserInfoResponseBean bean) {
                        // All four checks must pass. Otherwise the reason is built from the code
                        // and message; for example, resultcode 01 with message fail gives the
                        // reason 01:fail.
                        if (bean != null && "00".equals(bean.getResultCode()) && "success".equals(bean.getMessage()) && bean.getResponse() != null) {
                            UserInfoResponseBean.UserInfo2 userInfo = bean.getResponse();
                            String id = userInfo.getId();
                            String nickName = userInfo.getNickname();
                            String email = userInfo.getEmail();
                            String avatar = userInfo.getProfileImage();
                            Logger.debug(
                                    "-----NaverLoginPlatform------Naver User Info: "
                                            + "\nnaverId: " + id
                                            + "\nnaverNickName: " + nickName
                                            + "\nnaverEmail: " + email
                                            + "\nnaverAvatar: " + avatar
                            );
                            // The Naver access token from handleLoginResult travels with the
                            // profile fields.
                            ThirdLoginInfo thirdLoginInfo = ThirdLoginInfo.create(id, accessToken, nickName, email, avatar, "");
                            listener.onLoginSuccess(thirdLoginInfo);
                        } else {
                            String reason = bean == null ? "naver userInfo is null" : bean.getResultCode() + ":" + bean.getMessage();
                            listener.onLoginFail(new Exception(reason));
                            if (bean != null) {
                                Logger.w2("-----NaverLoginPlatform------UserInfoResponseBean error:" + bean.toString());
                            }
                            Logger.w2("-----NaverLoginPlatform------getNaverUserInfo:" + reason);
                        }
                        // Dismissed on both branches; onComplete does nothing, so onNext and
                        // onError are the only places the dialog closes.
                        DialogUtils.dismiss(loadingDialog);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Network failures, checked exceptions from requestApi and JSON parse
                        // errors all end here.
                        Logger.w2("-----NaverLoginPlatform------getNaverUserInfo:" + e.getMessage() + e.toString() + e.getLocalizedMessage());
                        listener.onLoginFail(e);
                        DialogUtils.dismiss(loadingDialog);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void requestUserInfo(String accessToken, ObservableEmitter emitter) throws Exception {
        // This is a blocking call made on the io thread. The host comes from the naver_api_host
        // string resource.
        final String url = ResourceUtil.getString(context, "naver_api_host") + "/v1/nid/me";
        String result = oauthLogin.requestApi(context, accessToken, url);
        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * Static so that it can serve directly as the map function. It logs the raw JSON before
     * handing it to JsonUtils.
     */
    private static UserInfoResponseBean parseUserInfo(String result) throws Exception {
        Logger.debug("-----NaverLoginPlatform------" + result);
        return JsonUtils.fromJson(result, UserInfoResponseBean.class);
    }

    /**
     * Reached only through resultCallback from LoginHandler.run.
     */
    private void handleLoginResult(boolean success) {
        if (success) {
            String accessToken = oauthLogin.getAccessToken(context);
            Logger.w2("-----NaverLoginPlatform------Naver token received");
            fetchUserInfo(accessToken);
        } else {
            // The SDK's last error code decides the outcome: the user-cancel code becomes
            // onLoginCancel, and any other code becomes a failure whose message is
            // code:description.
            String errorCode = oauthLogin.getLastErrorCode(context).getCode();
            String errorDesc = oauthLogin.getLastErrorDesc(context);
            if (OAuthErrorCode.CLIENT_USER_CANCEL.getCode().equals(errorCode)) {
                listener.onLoginCancel();
            } else {
                listener.onLoginFail(new Exception(errorCode + ":" + errorDesc));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the login result arrives through LoginHandler
    }

    @Override
    protected boolean isConfigured() {
        // Both lookups matter only for whether they throw; any exception from either one reports
        // the platform as not configured.
        try {
            ResourceUtil.getString(context, "naver_oauth_client_id");
            ResourceUtil.getString(context, "naver_oauth_client_secret");
            return true;
        } catch (Exception e) {
            Logger.w2("-----NaverLoginPlatform------naver_oauth_client_id or naver_oauth_client_secret is not config");
        }
        return false;
    }

    @Override
    protected void initSdk() {
        oauthLogin = OAuthLogin.getInstance();
        // init reads the client id and secret again, and also the app's URL scheme.
        oauthLogin.init(
                context,
                ResourceUtil.getString(context, "naver_oauth_client_id"),
                ResourceUtil.getString(context, "naver_oauth_client_secret"),
                AppUtils.getUrlScheme(context));
        // context must be an Activity here and in startLogin, otherwise the cast throws
        // ClassCastException.
        loginHandler = new LoginHandler((Activity) context);
        // Binds the static callback to this instance, so SDK results reach this object's listener.
        resultCallback = this::handleLoginResult;
    }

    @Override
    protected void startLogin() {
        // Both calls need the oauthLogin that initSdk set.
        Logger.w2("-----NaverLoginPlatform------naver state:" + oauthLogin.getState(context).name());
        oauthLogin.startOauthLoginActivity((Activity) context, loginHandler);
    }

    @Override
    public void logout() {
        // oauthLogin is null only if initSdk never ran; logout is then a no-op.
        if (oauthLogin != null) {
            oauthLogin.logout(context);
        }
    }
}
