/*
 * Logs in through the WeChat app using the OAuth code flow. initSdk reads the app id and secret,
 * subscribes to SendAuth.Resp events on RxBus and registers the API; startLogin sends an auth
 * request carrying a random state. handleAuthResponse receives the response from RxBus and checks
 * that state. It then exchanges the code for an access token and fetches the profile, each as a
 * blocking OkHttp call inside an Observable composed with a loading-enabled NetworkTransformer.
 * The profile's unionid becomes the login id, and logout and release drop both the app
 * registration and the RxBus subscription.
 */
package com.renlano.global.login.wechat;

import android.content.Intent;
import android.text.TextUtils;

import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.exception.AppUninstallException;
import com.renlano.global.base.net.callback.RequestCallback;
import com.renlano.global.base.net.transformer.NetworkTransformer;
import com.renlano.global.base.rxbus.RxBus;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;
import com.renlano.global.login.http.HttpClient;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.security.SecureRandom;

import okhttp3.Request;
import okhttp3.Response;

public class WeChatLoginPlatform extends BaseLoginPlatform {

    private IWXAPI wxApi;
    private String appId;
    private String appSecret;
    /**
     * State of the outstanding auth request; sendAuthRequest sets it, and the first ERR_OK
     * response clears it, so a given state can match at most once.
     */
    private String authState;

    /**
     * Left empty because the WeChat result arrives through RxBus, not through an activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected boolean isConfigured() {
        // The values are discarded; any exception from either lookup counts as not configured.
        try {
            ResourceUtil.getString(context, "wechat_app_id");
            ResourceUtil.getString(context, "wechat_app_secret");
        } catch (Exception e) {
            Logger.warn("--WeiXinLoginPlatform--wechat_app_id or wechat_app_secret is not config");
            return false;
        }
        return true;
    }

    @Override
    protected void initSdk() {
        // appId and appSecret are needed later by buildAccessTokenRequest, so initSdk must run
        // before any auth response is handled.
        appId = ResourceUtil.getString(context, "wechat_app_id");
        appSecret = ResourceUtil.getString(context, "wechat_app_secret");

        // The subscription key is this object's toString(), which is the same key logout passes to
        // unRegister.
        RxBus.getInstance().doSubscribe(toString(), SendAuth.Resp.class, resp -> handleAuthResponse(resp));

        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        wxApi.registerApp(appId);
    }

    @Override
    protected void startLogin() {
        sendAuthRequest();
    }

    @Override
    public void logout() {
        wxApi.unregisterApp();
        RxBus.getInstance().unRegister(toString());
    }

    @Override
    public void release() {
        // WeChat keeps no session here: logout only drops the API and the RxBus listener.
        logout();
    }

    /**
     * 向微信发送auth请求
     */
    private void sendAuthRequest() {
        // If the app is missing, no request is sent and authState stays unchanged.
        if (!wxApi.isWXAppInstalled()) {
            listener.onLoginFail(new AppUninstallException("WeChat not install"));
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // The userinfo scope is what the later /sns/userinfo call depends on.
        req.scope = "snsapi_userinfo";
        // Each request overwrites the previous state, so a late response to an earlier request
        // fails the state check.
        authState = generateState();
        req.state = authState;
        wxApi.sendReq(req);
    }

    /**
     * Produces 16 random bytes as two lowercase hex digits each, giving 32 characters; for
     * example, byte 10 becomes "0a" and byte -1 becomes "ff".
     */
    private static String generateState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 处理auth响应
     */
    private void handleAuthResponse(SendAuth.Resp resp) {
        Logger.info("--WeiXinLoginPlatform--handleAuthResp: code = " + resp.errCode + " ,errStr = " + resp.errStr);
        // Any errCode not listed below falls to default and fails with a generic message.
        switch (resp.errCode) {
            default:
                listener.onLoginFail(new Exception("weChat login: other error!"));
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                listener.onLoginCancel();
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                listener.onLoginFail(new Exception("weChat login: user denied!"));
                break;

            case BaseResp.ErrCode.ERR_UNSUPPORT:
                listener.onLoginFail(new Exception("weChat login: unSupport!"));
                break;

            case BaseResp.ErrCode.ERR_OK:
                // The state is read and cleared before comparing, so a duplicate response fails,
                // and a null value means no request was outstanding.
                String expectedState = authState;
                authState = null;
                if (expectedState == null || !expectedState.equals(resp.state)) {
                    listener.onLoginFail(new Exception("weChat login: state mismatch!"));
                    break;
                }
                requestAccessToken(resp.code);
                break;
        }
    }

    /**
     * 请求用户信息
     *
     * @param accessTokenInfo accessTokenInfo
     */
    private void requestUserInfo(final AccessTokenInfo accessTokenInfo) {
        // An exception thrown by fetchUserInfo becomes an error on the Observable rather than
        // escaping to the caller.
        Observable.create(emitter -> fetchUserInfo(accessTokenInfo, emitter))
                .compose(new NetworkTransformer(context)
                        .enableLoading(true))
                .subscribe(new RequestCallback() {
                    @Override
                    protected String getTag() {
                        return context.toString();
                    }

                    @Override
                    protected void onError(String error) {
                        listener.onLoginFail(new Exception(error));
                    }

                    @Override
                    protected void onSuccess(String result) {
                        WeChatUserInfo weChatUserInfo = JsonUtils.fromJson(result, WeChatUserInfo.class);
                        // Success requires a non-empty unionid; otherwise the same body is parsed
                        // as a WeChat error reply.
                        if (weChatUserInfo != null && !TextUtils.isEmpty(weChatUserInfo.getUnionId())) {
                            String weChatId = weChatUserInfo.getUnionId();
                            String weChatToken = accessTokenInfo.getAccessToken();
                            String weChatName = weChatUserInfo.getNickname();
                            // The profile carries no email, so an empty string is always passed.
                            String weChatEmail = "";
                            String weChatAvatar = weChatUserInfo.getHeadImgUrl();

                            Logger.info("--WeiXinLoginPlatform--" +
                                    "weChat User Info: " +
                                    "\nweChatId: " + weChatId +
                                    "\nweChatName: " + weChatName +
                                    "\nweChatAvatar: " + weChatAvatar);

                            ThirdLoginInfo loginInfo = ThirdLoginInfo.create(weChatId, weChatToken, weChatName, weChatEmail, weChatAvatar, "");
                            listener.onLoginSuccess(loginInfo);
                        } else {
                            // If the body is not parseable, errorResponse may be null and toString()
                            // would throw here.
                            WxErrorResponse errorResponse = JsonUtils.fromJson(result, WxErrorResponse.class);
                            listener.onLoginFail(new Exception(errorResponse.toString()));
                        }
                    }
                });
    }

    private void fetchUserInfo(AccessTokenInfo accessTokenInfo, ObservableEmitter emitter) throws Exception {
        // execute blocks until the response arrives; the whole body is decoded with the platform
        // default charset and emitted once before completion.
        Response response = HttpClient.getInstance().newCall(buildUserInfoRequest(accessTokenInfo)).execute();
        emitter.onNext(new String(response.body().bytes()));
        emitter.onComplete();
    }

    /**
     * 请求Token
     *
     * @param code code
     */
    private void requestAccessToken(final String code) {
        Observable.create(emitter -> fetchAccessToken(code, emitter))
                .compose(new NetworkTransformer(context)
                        .enableLoading(true))
                .subscribe(new RequestCallback() {
                    @Override
                    protected String getTag() {
                        return context.toString();
                    }

                    @Override
                    protected void onError(String error) {
                        listener.onLoginFail(new Exception(error));
                    }

                    @Override
                    protected void onSuccess(String result) {
                        AccessTokenInfo accessTokenInfo = JsonUtils.fromJson(result, AccessTokenInfo.class);
                        // A non-empty access_token marks success; otherwise the body is read as an
                        // error reply.
                        if (accessTokenInfo != null && !TextUtils.isEmpty(accessTokenInfo.getAccessToken())) {
                            requestUserInfo(accessTokenInfo);
                        } else {
                            WxErrorResponse errorResponse = JsonUtils.fromJson(result, WxErrorResponse.class);
                            listener.onLoginFail(new Exception(errorResponse.toString()));
                        }
                    }
                });
    }

    private void fetchAccessToken(String code, ObservableEmitter emitter) throws Exception {
        Response response = HttpClient.getInstance().newCall(buildAccessTokenRequest(code)).execute();
        emitter.onNext(new String(response.body().bytes()));
        emitter.onComplete();
    }

    private Request buildUserInfoRequest(AccessTokenInfo accessTokenInfo) {
        // The URL is plain concatenation, for example host +
        // "/sns/userinfo?access_token=T&openid=O", with the host taken from the wechat_api_host
        // resource.
        String url = ResourceUtil.getString(context, "wechat_api_host") + "/sns/userinfo?access_token="
                + accessTokenInfo.getAccessToken()
                + "&openid=" + accessTokenInfo.getOpenId();
        return new Request.Builder().url(url).build();
    }

    private Request buildAccessTokenRequest(String code) {
        // The code comes from the auth response, and the app id and secret come from initSdk.
        String url = ResourceUtil.getString(context, "wechat_api_host") + "/sns/oauth2/access_token?"
                + "appid=" + appId
                + "&secret=" + appSecret
                + "&code=" + code
                + "&grant_type=authorization_code";
        return new Request.Builder().url(url).build();
    }

}
