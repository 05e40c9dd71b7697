/*
 * Signs a user in with the Yandex auth SDK and turns the result into a ThirdLoginInfo for the
 * inherited listener. startLogin launches the SDK's login screen under request code 10001, and
 * onActivityResult extracts the token for that code. fetchUserInfo then sends a bearer-token GET
 * on an io thread, parses the reply into YandexUserInfo and reports success or failure on the main
 * thread. logout does nothing, and isConfigured always reports the platform as ready.
 */
package com.renlano.global.login.yandex;

import android.app.Activity;
import android.content.Intent;

import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.DialogUtils;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.net.observer.ApiObserver;
import com.renlano.global.base.ui.view.LoadingDialog;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;
import com.renlano.global.login.http.HttpClient;
import com.yandex.authsdk.YandexAuthException;
import com.yandex.authsdk.YandexAuthOptions;
import com.yandex.authsdk.YandexAuthSdk;
import com.yandex.authsdk.YandexAuthToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class YandexLoginPlatform extends BaseLoginPlatform {

    /**
     * Created once in initSdk and reused; startLogin and onActivityResult both need it.
     */
    private YandexAuthSdk sdk;

    private LoadingDialog dialog;

    private void fetchUserInfo(final String accessToken) {
        // Shown on the calling thread before the request is subscribed, and dismissed in both
        // onSuccess and onError.
        dialog = DialogUtils.show(context);
        Observable.create((ObservableOnSubscribe<YandexUserInfo>) emitter -> requestUserInfo(accessToken, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<YandexUserInfo>() {
                    @Override
                    protected String setTag() {
                        return context.toString();
                    }

                    @Override
                    protected void onSuccess(YandexUserInfo userInfo) {
                        String id = userInfo.getId();
                        String nickName = userInfo.getDisplayName();
                        String email = userInfo.getDefaultEmail();
                        // An empty avatar flag yields an empty string. Otherwise the default
                        // avatar id fills the %s slot of the fixed URL template.
                        String avatar = userInfo.isAvatarEmpty() ? "" : String.format("https://avatars.mds.yandex.net/get-yapic/%s/islands-retina-50", userInfo.getDefaultAvatarId());
                        ThirdLoginInfo thirdLoginInfo = ThirdLoginInfo.create(id, accessToken, nickName, email, avatar, "");
                        listener.onLoginSuccess(thirdLoginInfo);
                        DialogUtils.dismiss(dialog);
                    }

                    @Override
                    protected void onError(String reason) {
                        // The reason string comes from ApiObserver and is wrapped in a plain
                        // Exception for the listener.
                        listener.onLoginFail(new Exception(reason));
                        DialogUtils.dismiss(dialog);
                    }
                });
    }

    /**
     * Runs synchronously on the io thread. Success needs both a 2xx status and a body; otherwise
     * the HTTP status message becomes an IOException. Exceptions thrown by execute or parsing
     * propagate out of create and also reach onError.
     */
    private void requestUserInfo(String accessToken, ObservableEmitter emitter) throws Exception {
        Request request = buildUserInfoRequest(accessToken);
        Response response = HttpClient.getInstance().newCall(request).execute();
        if (response.isSuccessful() && response.body() != null) {
            emitter.onNext(JsonUtils.fromJson(response.body().string(), YandexUserInfo.class));
            emitter.onComplete();
        } else {
            emitter.onError(new IOException(response.message()));
        }
    }

    /**
     * For example, the token abc produces the header Authorization: Bearer abc. The query asks for
     * JSON that includes openid identities.
     */
    private Request buildUserInfoRequest(String accessToken) {
        return new Request.Builder()
                .url(ResourceUtil.getString(context, "yandex_login_host") + "/info?format=json&with_openid_identity=1")
                .addHeader("Authorization", "Bearer " + accessToken)
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the code used by startLogin is handled; any other request code is ignored without
        // notifying the listener.
        if (requestCode == 10001) {
            try {
                // A null token and a YandexAuthException both become failures; only the exception
                // is logged.
                YandexAuthToken yandexAuthToken = sdk.extractToken(resultCode, data);
                if (yandexAuthToken != null) {
                    fetchUserInfo(yandexAuthToken.getValue());
                } else {
                    listener.onLoginFail(new NullPointerException("yandexAuthToken is null"));
                }
            } catch (YandexAuthException e) {
                Logger.error("-----YandexLoginPlatform-----", e);
                listener.onLoginFail(e);
            }
        }
    }

    @Override
    protected boolean isConfigured() {
        return true;
    }

    @Override
    protected void initSdk() {
        // Repeated calls keep the first sdk, so it stays bound to the context it was first created
        // with.
        if (sdk == null) {
            sdk = new YandexAuthSdk(context, new YandexAuthOptions(context, true));
        }
    }

    @Override
    protected void startLogin() {
        // context must be an Activity, otherwise the cast throws ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = sdk.createLoginIntent(context, null);
        activity.startActivityForResult(intent, 10001);
    }

    @Override
    public void logout() {
    }
}
