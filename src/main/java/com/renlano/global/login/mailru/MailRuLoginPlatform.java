/*
 * Logs a user in to mail.ru through an OAuth implicit grant in a web view, then fetches the user's
 * profile with a signed users.getInfo call. startLogin opens the authorize page under request code
 * 10001. On an OK result, handleRedirectUrl parses the token and user id from the redirect URL's
 * fragment and builds the signed GET request. It runs that request through NetworkTransformer and
 * reports the uid, token, nickname and avatar. The access token is used both as session_key and
 * inside the signature, so both must come from the same parsed map. No SDK is set up, and logout
 * does nothing.
 */
package com.renlano.global.login.mailru;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.CipherUtil;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.net.transformer.NetworkTransformer;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;
import com.renlano.global.login.base.FragmentWebViewLogin;
import com.renlano.global.login.base.WebViewLoginActivity;
import com.renlano.global.login.http.HttpClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * mail.ru登录平台
 */
public class MailRuLoginPlatform extends BaseLoginPlatform {

    /**
     * Concatenates the user id, the request parameters as name=value pairs in alphabetical name
     * order with no separators, and the private key, then hands the string to CipherUtil.sign. For
     * example, user 7 and token t give
     * 7app_id=…format=jsonmethod=users.getInfosecure=0session_key=t followed by the key. Each
     * parameter here must match the one sent in buildUserInfoRequest, or the signature will not
     * match the request.
     */
    private String buildSignature(String accessToken, String userId) {
        StringBuilder builder = new StringBuilder();
        builder.append(userId)
                .append("app_id=").append(ResourceUtil.getString(context, "mail_ru_client_id"))
                .append("format=json")
                .append("method=users.getInfo")
                .append("secure=0")
                .append("session_key=").append(accessToken)
                .append(ResourceUtil.getString(context, "mail_ru_private_key"));
        return CipherUtil.sign(builder.toString());
    }

    private Request buildUserInfoRequest(Map<String, String> oAuthResult) {
        // access_token and x_mailru_vid come from the parsed fragment, and the same token feeds
        // both session_key and the signature.
        String url = ResourceUtil.getString(context, "mail_ru_api_url") + "?"
                + "method=users.getInfo"
                + "&app_id=" + ResourceUtil.getString(context, "mail_ru_client_id")
                + "&session_key=" + oAuthResult.get("access_token")
                + "&sig=" + buildSignature(oAuthResult.get("access_token"), oAuthResult.get("x_mailru_vid"))
                + "&secure=0"
                + "&format=json";
        return new Request.Builder()
                .get()
                .url(url)
                .build();
    }

    private void deliverSuccess(ThirdLoginInfo info) {
        if (listener != null) {
            listener.onLoginSuccess(info);
        }
    }

    private void handleRedirectUrl(String redirectUrl) {
        Map<String, String> oAuthResult = parseOAuthResult(redirectUrl);
        // The call object is created up front from the parsed map, but it is executed only when
        // the observable is subscribed.
        Call infoCall = HttpClient.getInstance().newCall(buildUserInfoRequest(oAuthResult));
        Observable.create((ObservableOnSubscribe<MailRuUser>) emitter
                -> executeUserInfoCall(infoCall, emitter))
                .compose(new NetworkTransformer(context).build(true))
                .subscribe(new Observer<MailRuUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MailRuUser mailRuUser) {
                        // The token comes from the redirect fragment, not from the user-info
                        // reply. The email and the last argument are empty strings.
                        deliverSuccess(ThirdLoginInfo.create(mailRuUser.getUid(), oAuthResult.get("access_token"),
                                mailRuUser.getNickname(), "",
                                mailRuUser.getAvatarUrl(), ""));
                    }

                    @Override
                    public void onError(Throwable e) {
                        deliverFailure(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void deliverFailure(Throwable e) {
        if (listener != null) {
            listener.onLoginFail(e);
        }
    }

    private void executeUserInfoCall(Call call, ObservableEmitter<MailRuUser> emitter) throws Exception {
        // The body is read whatever the HTTP status. The reply is expected as a JSON array of
        // users, and only its first element is emitted.
        ResponseBody body = call.execute().body();
        if (body != null) {
            Type type = new TypeToken<List<MailRuUser>>() {
            }.getType();
            List<MailRuUser> users = JsonUtils.fromJson(body.string(), type);
            // A null from the JSON helper and an empty array both end in an IOException, which is
            // routed to deliverFailure.
            if (users == null || users.isEmpty()) {
                emitter.onError(new IOException("json to object result not correct"));
                return;
            }
            emitter.onNext(users.get(0));
            emitter.onComplete();
            return;
        }
        emitter.onError(new IOException("response body is null"));
    }

    @NonNull
    private Map<String, String> parseOAuthResult(String redirectUrl) {
        // 参数位于 # 之后，以 & 分隔
        Map<String, String> oAuthResult = new HashMap<>();
        // Implicit-grant tokens come back in the fragment after '#'. For example,
        // #access_token=abc&x_mailru_vid=42 gives access_token=abc and x_mailru_vid=42. Pairs
        // without '=' are skipped, and with no '#' the map is empty.
        int beginIndex = redirectUrl.indexOf("#");
        if (beginIndex != -1) {
            String tokens = redirectUrl.substring(beginIndex + 1).trim();
            for (String token : tokens.split("&")) {
                if (token == null) {
                    continue;
                }
                String[] args = token.trim().split("=");
                if (args.length >= 2) {
                    oAuthResult.put(args[0], args[1]);
                }
            }
        }
        // Only the key names are logged, not the token values.
        Logger.info("-MailRuLoginPlatform" + "getOAuthResult = " + oAuthResult.keySet().toString());
        return oAuthResult;
    }

    private void deliverCancel() {
        if (listener != null) {
            listener.onLoginCancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel from the web view reaches onLoginCancel, while an OK result missing the
        // redirectUrl extra is reported as a failure.
        if (requestCode == 10001 && resultCode == Activity.RESULT_CANCELED) {
            deliverCancel();
        }

        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            String redirectUrl = data.getStringExtra("redirectUrl");
            if (TextUtils.isEmpty(redirectUrl)) {
                deliverFailure(new Exception("Intent date is null"));
            } else {
                handleRedirectUrl(redirectUrl);
            }
        }
    }

    @Override
    protected boolean isConfigured() {
        // An exception from either lookup marks the platform as unconfigured. The values
        // themselves are read again where they are used.
        try {
            ResourceUtil.getString(context, "mail_ru_client_id");
            ResourceUtil.getString(context, "mail_ru_private_key");
        } catch (Exception e) {
            Logger.w("-MailRuLoginPlatform" + "client id or private key not exist");
            return false;
        }
        return true;
    }

    @Override
    protected void initSdk() {
    }

    @Override
    protected void startLogin() {
        // response_type=token asks for the implicit grant, so the token arrives in the redirect
        // URL's fragment, which parseOAuthResult reads.
        String loginUrl = ResourceUtil.getString(context, "mail_ru_oauth_url") + "?"
                + "client_id=" + ResourceUtil.getString(context, "mail_ru_client_id")
                + "&response_type=token"
                + "&redirect_uri=https://connect.mail.ru/oauth/success.html";
        Bundle bundle = new Bundle();
        bundle.putString("loginLoadUrl", loginUrl);
        bundle.putString("headTitle", ResourceUtil.getString(context, "global_lib_view_login_mail_ru_text"));
        Intent intent = WebViewLoginActivity.createIntent(context, FragmentWebViewLogin.class, bundle);
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, 10001);
    }

    @Override
    public void logout() {
        //暂时不支持登出
    }
}
