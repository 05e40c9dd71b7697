/*
 * Signs a user in through the HMS account service, then turns the returned authorization code into
 * an access token. initSdk builds the auth service to ask for an authorization code, and
 * startLogin launches its sign-in screen under request code 10012. onActivityResult copies the
 * account's profile into the shared loginResult, then requestAccessToken posts the code to the
 * token URL on an IO thread. The JSON reply comes back on the main thread, where parseAccessToken
 * adds the token to the same loginResult and reports success. isConfigured must run before a token
 * request, since it is the only place that sets appId, appSecret and redirectUri.
 */
package com.renlano.global.login.huawei;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;
import com.renlano.global.login.http.HttpClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 华为登录平台
 */
public class HwLoginPlatform extends BaseLoginPlatform {

    /**
     * There is one instance per platform object, filled in two steps: the profile fields in
     * onActivityResult and the token in parseAccessToken. A later login writes into the same
     * object.
     */
    private ThirdLoginInfo loginResult = new ThirdLoginInfo();

    private String appId; //需要在配置文件中配置该ID
    private String appSecret; //需要在配置文件中配置该秘钥
    private String redirectUri;

    private AccountAuthService authService;


    private static void onSignOutComplete(Task<Void> task) {
        Logger.info("-HwLoginPlatform- hw sign out completed");
    }

    /**
     * 请求授权
     *
     * @param authCode
     */
    private void requestAccessToken(String authCode) {

        // The blocking HTTP call runs on the IO scheduler, and its single emission is delivered on
        // the main thread. An exception thrown inside fetchAccessToken, such as a network failure
        // in execute, reaches onError and thus onLoginFail.
        Observable.<String>create(emitter -> fetchAccessToken(authCode, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String json) {
                        Logger.info("-HwLoginPlatform- onNext");

                        parseAccessToken(json);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.w("-HwLoginPlatform- error msg : " + e.getMessage());
                        listener.onLoginFail(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 同步请求授权
     *
     * @param authCode
     * @param emitter
     * @throws Exception
     */
    private void fetchAccessToken(String authCode, ObservableEmitter<String> emitter) throws Exception {
        Request request = buildTokenRequest(authCode);
        Response response = HttpClient.getInstance().newCall(request).execute();
        // Any non-2xx status ends in an error without reading the body. On success the whole body
        // is read as one string and emitted once.
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body == null) {
                emitter.onError(new RuntimeException("response body is null"));
                return;
            }
            emitter.onNext(body.string());
            emitter.onComplete();
        } else {
            emitter.onError(new RuntimeException("response.isSuccessful is false"));
        }
    }

    private void parseAccessToken(String json) {
        // A null result from the JSON helper is reported as a login failure. Otherwise only the
        // access token is copied, next to the profile fields set earlier.
        HwAccessToken accessToken = JsonUtils.fromJson(json, HwAccessToken.class);
        if (accessToken == null) {
            listener.onLoginFail(new IllegalStateException("get accessToke success, but jsonToObject error"));
            return;
        }
        loginResult.setThirdToken(accessToken.getAccessToken());
        //获取accessToke 成功后调用三方登录成功
        listener.onLoginSuccess(loginResult);
    }

    private Request buildTokenRequest(String authCode) {
        // This is the standard OAuth authorization-code form, encoded as UTF-8. appId, appSecret
        // and redirectUri are the values loaded by isConfigured.
        FormBody body = new FormBody.Builder(StandardCharsets.UTF_8)
                .add("grant_type", "authorization_code")
                .add("code", authCode)
                .add("client_id", appId)
                .add("client_secret", appSecret)
                .add("redirect_uri", redirectUri)
                .build();
        return new Request.Builder()
                .url(ResourceUtil.getString(context, "hw_token_url"))
                .post(body)
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This must equal the request code used in startLogin; results for any other code are
        // ignored here.
        if (requestCode == 10012) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                AuthAccount account = authAccountTask.getResult();
                loginResult.setThirdId(account.getUnionId());
                loginResult.setThirdAvatar(account.getAvatarUriString());
                loginResult.setThirdEmail(account.getEmail());
                loginResult.setThirdName(account.getDisplayName());
                // The token exchange starts only after the profile fields are stored, so the
                // success callback sees both.
                requestAccessToken(account.getAuthorizationCode());
            } else {
                listener.onLoginFail(authAccountTask.getException());
            }
        }
    }

    @Override
    protected boolean isConfigured() {
        // Any exception from a lookup marks the platform as not configured. Fields assigned before
        // the failing lookup stay set.
        try {
            appId = ResourceUtil.getString(context, "hw_app_id");
            appSecret = ResourceUtil.getString(context, "hw_app_secret");
            redirectUri = ResourceUtil.getString(context, "hw_redirect_uri");
            return true;
        } catch (Exception e) {
            Logger.w("-HwLoginPlatform-hw_app_id or hw_app_secret not exist");
            return false;
        }
    }

    @Override
    protected void initSdk() {
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setAuthorizationCode()
                .createParams();
        // startLogin and logout use this without a null check, so initSdk must run before either
        // of them.
        authService = AccountAuthManager.getService(context, authParams, 2);
    }

    @Override
    protected void startLogin() {
        //启动登陆入口
        Activity activity = (Activity) context;
        activity.startActivityForResult(authService.getSignInIntent(),
                10012);
    }

    @Override
    public void logout() {
        authService.signOut().addOnCompleteListener(task -> onSignOutComplete(task));
    }
}
