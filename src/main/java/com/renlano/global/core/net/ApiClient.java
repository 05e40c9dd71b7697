/*
 * Every public method turns its arguments into name, value form fields and hands them to call().
 * call() fixes the URL from the current domain right away but sends nothing until the returned
 * Observable is subscribed. On subscription, execute() runs a blocking request through the shared
 * OkHttp client, response() turns a non-2xx status into an IOException, and parse() unwraps the
 * envelope into the requested bean. translate, requestActivity and download skip call(), so their
 * failures never advance DomainUtils. A caller that keeps the Observable from fetchConfig and
 * subscribes later still hits the domain that was current when it was built.
 */
package com.renlano.global.core.net;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.renlano.global.base.net.callback.ApiResultCallback;
import com.renlano.global.base.net.interceptor.RequestInterceptor;
import com.renlano.global.base.net.observer.ApiObserver;
import com.renlano.global.base.net.transformer.NetworkTransformer;
import com.renlano.global.core.bean.ActivityListBean;
import com.renlano.global.core.bean.ConfirmOrderBean;
import com.renlano.global.core.bean.CreateOrderBean;
import com.renlano.global.core.bean.EventLogGetBean;
import com.renlano.global.core.bean.GetConfigBean;
import com.renlano.global.core.bean.IpLocationResult;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.PrivacyStateBean;
import com.renlano.global.core.bean.ThirdInfo;
import com.renlano.global.core.bean.TokenList;
import com.renlano.global.core.bean.TranslateBean;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;
import com.renlano.global.core.utils.DeviceUtil;
import com.renlano.global.core.utils.DomainUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's API. Each call is a form POST to DomainUtils' current domain, answered with
 * {"code":0,"msg":"...","data":{...}}: the data goes to the observer, a non-zero code fails the
 * call with an ApiException. A call that gets no answer moves DomainUtils to its next domain.
 */
public class ApiClient {

    /**
     * Each path is appended to the domain read when the request is built; only ACTIVITY_HOST goes
     * to the activity domain instead.
     */
    private static final String CONFIG = "/sdk/config";
    private static final String IP_LOCATION = "/sdk/ip/location";
    private static final String TRANSLATE = "/sdk/translate";
    private static final String ACTIVITY_HOST = "/sdk/activity/host";
    private static final String ACTIVITY_LIST = "/sdk/activity/list";
    private static final String LEGAL_TERMS = "/sdk/privacy/state";
    private static final String PRIVACY_READ = "/sdk/privacy/read";
    private static final String LOGOUT = "/sdk/user/logout";
    private static final String DELETE_USER = "/sdk/user/delete";
    private static final String RECOVER_USER = "/sdk/user/recover";
    private static final String TOKENS = "/sdk/token/list";
    private static final String TOKEN_DELETE = "/sdk/token/delete";
    private static final String TOKEN_LOGIN = "/sdk/login/token";
    private static final String GUEST_LOGIN = "/sdk/login/guest";
    private static final String THIRD_LOGIN = "/sdk/login/third";
    private static final String INHERIT_LOGIN = "/sdk/login/inherit";
    private static final String THIRD_CHECK = "/sdk/third/check";
    private static final String THIRD_BIND = "/sdk/third/bind";
    private static final String ORDER = "/sdk/order/create";
    private static final String CHANNEL_ORDER = "/sdk/order/channel";
    private static final String HUAWEI_ORDER = "/sdk/order/huawei";
    private static final String FLEXION_ORDER = "/sdk/order/flexion";
    private static final String CONFIRM_ORDER = "/sdk/order/confirm";
    private static final String VERIFY_PURCHASE = "/sdk/order/verify";
    private static final String EVENTS = "/sdk/event/log";
    private static final String PUSH = "/sdk/push/register";
    private static final String PUSH_NEW = "/sdk/v2/push/register";

    /**
     * Shared by every call, so all requests pass through the same RequestInterceptor and reuse one
     * client's connection pool.
     */
    private static final Gson GSON = new Gson();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new RequestInterceptor())
            .build();

    /**
     * Returned unsubscribed, unlike most calls here, so the caller chooses when the request is
     * sent and handles the parsed GetConfigBean itself.
     */
    public static Observable<GetConfigBean> fetchConfig(Context context, boolean showLoading) {
        return call(context, CONFIG, GetConfigBean.class, showLoading);
    }

    /**
     * Only delegates; the Activity serves as the Context for the transformer.
     */
    public static Observable<GetConfigBean> getConfig(Activity activity, boolean showLoading) {
        return fetchConfig(activity, showLoading);
    }

    public static void fetchIpLocation(Context context, ApiBaseObserver<IpLocationResult> observer) {
        // Sent without loading; the bean is parsed from the envelope's data like the other calls.
        call(context, IP_LOCATION, IpLocationResult.class, false).subscribe(observer);
    }

    /**
     * Translates the text into the device's language; the reply is Google-translate-like, not
     * wrapped.
     */
    public static void translate(Activity activity, String text, ApiObserver<TranslateBean> observer) {
        // The target is the bare language code of the default locale, such as "en"; a null text is
        // sent as an empty q field by post().
        Request request = post(DomainUtils.getCurrentDomain() + TRANSLATE, "q", text, "target", Locale.getDefault().getLanguage());
        // The body goes straight to Gson without parse(), so there is no code check, and a failed
        // request leaves the current domain unchanged.
        Observable.fromCallable(() -> GSON.fromJson(execute(request), TranslateBean.class))
                .compose(new NetworkTransformer(activity).enableLoading(false))
                .subscribe(observer);
    }

    /**
     * Asks the current host of the activity pages whether it answers; its handler moves on to the
     * next host when it does not.
     */
    public static void requestActivity(Activity activity, ApiBaseObserver<Object> handler) {
        // With no activity domains the handler is never subscribed and hears nothing at all.
        if (!DomainUtils.hasActivityDomains()) {
            return;
        }
        // A plain GET with no form body, unlike every other API call here.
        Request request = new Request.Builder().url(DomainUtils.getActivityCurrentDomain() + ACTIVITY_HOST).build();
        // parse() with Object.class accepts any non-null data, so only a non-zero code, a missing
        // data field or a network failure reaches the handler as an error.
        Observable.fromCallable(() -> parse(execute(request), Object.class))
                .compose(new NetworkTransformer(activity).enableLoading(false))
                .subscribe(handler);
    }

    public static void getActivityList(Context context, String uid, String token, String serverId, String roleId, String level,
                                       String vip, String offlineTime, Map<String, String> params, ApiBaseObserver<ActivityListBean> observer) {
        // The extra params map travels as one JSON string in the params field, next to the fixed
        // role fields.
        call(context, ACTIVITY_LIST, ActivityListBean.class, false, "uid", uid, "token", token, "serverId", serverId,
                "roleId", roleId, "level", level, "vip", vip, "offlineTime", offlineTime, "params", GSON.toJson(params))
                .subscribe(observer);
    }

    public static void fetchLegalTerms(Context context, ApiBaseObserver<PrivacyStateBean> observer) {
        call(context, LEGAL_TERMS, PrivacyStateBean.class, false).subscribe(observer);
    }

    public static void notifyPrivacyRead(Activity activity, int type, ApiBaseObserver<Object> observer) {
        // The int type is sent as its decimal string, and the device identifier is read from the
        // Activity.
        call(activity, PRIVACY_READ, Object.class, true, "type", String.valueOf(type), "ndid", DeviceUtil.getDeviceIdentifier(activity))
                .subscribe(observer);
    }

    public static void registerPush(Context context, String pushToken, String uid, String roleId, String serverId,
                                    int settingState, boolean useNewAPI, ApiBaseObserver<Object> observer) {
        // Both push paths take the same fields; useNewAPI only chooses the v2 path.
        call(context, useNewAPI ? PUSH_NEW : PUSH, Object.class, false, "pushToken", pushToken, "uid", uid, "roleId", roleId,
                "serverId", serverId, "settingState", String.valueOf(settingState)).subscribe(observer);
    }

    public static void logout(Context context, String token, String uid, ApiBaseObserver<Object> observer) {
        // The parameters come as token, uid, but the fields go out as uid, token, so callers must
        // pass them in the parameter order.
        call(context, LOGOUT, Object.class, false, "uid", uid, "token", token).subscribe(observer);
    }

    public static void deleteUser(Activity activity, String uid, String token, String deviceId, ApiBaseObserver<Object> observer) {
        // Unlike the login calls, the device id is supplied by the caller instead of DeviceUtil.
        call(activity, DELETE_USER, Object.class, true, "uid", uid, "token", token, "ndid", deviceId).subscribe(observer);
    }

    /** Takes back the deletion of the account of (uid, token) and logs it in again. */
    public static void recoverUser(Activity activity, String uid, String token, ApiBaseObserver<LoginBean> observer) {
        // Shows loading, and the answer is a LoginBean, as for a login.
        call(activity, RECOVER_USER, LoginBean.class, true, "uid", uid, "token", token).subscribe(observer);
    }

    /** The accounts, each with its last token, that the device logged in with. */
    public static void fetchTokens(Context context, String deviceId, ApiBaseObserver<TokenList> observer) {
        // The only key sent is the device id.
        call(context, TOKENS, TokenList.class, false, "ndid", deviceId).subscribe(observer);
    }

    public static void deleteToken(Context context, String token, String uid, ApiBaseObserver<Object> observer) {
        // Same token, uid parameter order as logout.
        call(context, TOKEN_DELETE, Object.class, false, "uid", uid, "token", token).subscribe(observer);
    }

    public static void tokenLogin(Context context, String token, String uid, ApiBaseObserver<LoginBean> observer, boolean showLoading) {
        // showLoading is left to the caller, so a token login can run without the loading UI.
        call(context, TOKEN_LOGIN, LoginBean.class, showLoading, "uid", uid, "token", token, "ndid", DeviceUtil.getDeviceIdentifier(context))
                .subscribe(observer);
    }

    public static void loginWithToken(Activity activity, String token, String uid, ApiBaseObserver<LoginBean> observer, boolean showLoading) {
        // Only delegates to tokenLogin.
        tokenLogin(activity, token, uid, observer, showLoading);
    }

    /** A new guest account for this device, in place of the current account (token, uid). */
    public static void createNewGuest(Activity activity, String token, String uid, ApiBaseObserver<LoginBean> observer) {
        // Sends the current uid and token together with the device identifier, with loading shown.
        call(activity, GUEST_LOGIN, LoginBean.class, true, "uid", uid, "token", token, "ndid", DeviceUtil.getDeviceIdentifier(activity))
                .subscribe(observer);
    }

    public static void loginWithInheritCode(Activity activity, String uid, String code, ApiBaseObserver<LoginBean> observer) {
        // The inherit code goes out as inheritCode, beside the uid and the device identifier.
        call(activity, INHERIT_LOGIN, LoginBean.class, true, "uid", uid, "inheritCode", code, "ndid", DeviceUtil.getDeviceIdentifier(activity))
                .subscribe(observer);
    }

    public static void thirdLogin(Context context, int loginType, ThirdInfo thirdInfo, ApiBaseObserver<LoginBean> observer) {
        // thirdInfo is serialized into a single JSON string field; loginType is sent as a decimal
        // string.
        call(context, THIRD_LOGIN, LoginBean.class, true, "loginType", String.valueOf(loginType), "thirdInfo", GSON.toJson(thirdInfo),
                "ndid", DeviceUtil.getDeviceIdentifier(context)).subscribe(observer);
    }

    /** The account that the third-party account is bound to. */
    public static void checkThirdUser(Context context, int loginType, String token, ThirdInfo thirdInfo, ApiBaseObserver<LoginBean> observer) {
        // Unlike thirdLogin, no device identifier is sent, only the token and the third-party
        // data.
        call(context, THIRD_CHECK, LoginBean.class, true, "loginType", String.valueOf(loginType), "token", token,
                "thirdInfo", GSON.toJson(thirdInfo)).subscribe(observer);
    }

    public static void bindThird(Context context, String uid, String token, int loginType, ThirdInfo thirdInfo, ApiBaseObserver<LoginBean> observer) {
        // Sends uid, token and the serialized thirdInfo; the answer is a full LoginBean.
        call(context, THIRD_BIND, LoginBean.class, true, "uid", uid, "token", token, "loginType", String.valueOf(loginType),
                "thirdInfo", GSON.toJson(thirdInfo)).subscribe(observer);
    }

    public static void createOrder(Context context, String uid, String productCode, String roleId, String serverId, String callbackUrl,
                                   String price, String currency, String productId, String title, String token, String notifyUrl,
                                   ApiResultCallback<CreateOrderBean> callback) {
        // The four order creators differ only in the path they pass to order(); all share the same
        // twelve fields.
        order(context, ORDER, uid, productCode, roleId, serverId, callbackUrl, price, currency, productId, title, token, notifyUrl, callback);
    }

    public static void createChannelOrder(Context context, String uid, String productCode, String roleId, String serverId, String callbackUrl,
                                          String price, String currency, String productId, String title, String token, String notifyUrl,
                                          ApiResultCallback<CreateOrderBean> callback) {
        order(context, CHANNEL_ORDER, uid, productCode, roleId, serverId, callbackUrl, price, currency, productId, title, token, notifyUrl, callback);
    }

    public static void createHuaweiOrder(Context context, String uid, String productCode, String roleId, String serverId, String callbackUrl,
                                         String price, String currency, String productId, String title, String token, String notifyUrl,
                                         ApiResultCallback<CreateOrderBean> callback) {
        order(context, HUAWEI_ORDER, uid, productCode, roleId, serverId, callbackUrl, price, currency, productId, title, token, notifyUrl, callback);
    }

    public static void createFlexionOrder(Context context, String uid, String productCode, String roleId, String serverId, String callbackUrl,
                                          String price, String currency, String productId, String title, String token, String notifyUrl,
                                          ApiResultCallback<CreateOrderBean> callback) {
        order(context, FLEXION_ORDER, uid, productCode, roleId, serverId, callbackUrl, price, currency, productId, title, token, notifyUrl, callback);
    }

    private static void order(Context context, String path, String uid, String productCode, String roleId, String serverId, String callbackUrl,
                              String price, String currency, String productId, String title, String token, String notifyUrl,
                              ApiResultCallback<CreateOrderBean> callback) {
        // Results go to an ApiResultCallback instead of an ApiBaseObserver, and loading is always
        // shown; any null value is sent as an empty field.
        call(context, path, CreateOrderBean.class, true, "uid", uid, "productCode", productCode, "roleId", roleId, "serverId", serverId,
                "callbackUrl", callbackUrl, "price", price, "currency", currency, "productId", productId, "title", title,
                "token", token, "notifyUrl", notifyUrl).subscribe(callback);
    }

    public static void confirmOrder(Activity activity, long timestamp, String uid, String productCode, String roleId, String serverId,
                                    String orderId, String token, String signature, String receipt, ApiBaseObserver<ConfirmOrderBean> observer) {
        // The timestamp is sent as its decimal string; no loading is shown even though an Activity
        // is given.
        call(activity, CONFIRM_ORDER, ConfirmOrderBean.class, false, "timestamp", String.valueOf(timestamp), "uid", uid,
                "productCode", productCode, "roleId", roleId, "serverId", serverId, "orderId", orderId, "token", token,
                "signature", signature, "receipt", receipt).subscribe(observer);
    }

    /** The server's check of a store receipt against its order. */
    public static void verifyPurchase(Context context, String orderId, String receipt, String signature, boolean isPay,
                                      ApiBaseObserver<Object> observer) {
        // isPay is sent as "1" or "0".
        call(context, VERIFY_PURCHASE, Object.class, false, "orderId", orderId, "receipt", receipt, "signature", signature,
                "isPay", isPay ? "1" : "0").subscribe(observer);
    }

    /**
     * Sends the names of the events already recorded; the reply lists those not recorded yet.
     */
    public static void uploadEvents(Context context, String uid, String token, String eventsJson, ApiBaseObserver<EventLogGetBean> observer) {
        // eventsJson is sent unchanged as the events field, so the caller builds the JSON.
        call(context, EVENTS, EventLogGetBean.class, false, "uid", uid, "token", token, "events", eventsJson).subscribe(observer);
    }

    /** A file by its URL, fetched on the io thread. */
    public static Observable<ResponseBody> download(Context context, String url) {
        // Neither the envelope nor NetworkTransformer applies here. The body is returned open, so
        // the subscriber must read or close it, and it is emitted on the io thread because only
        // subscribeOn is set.
        return Observable.fromCallable(() -> response(new Request.Builder().url(url).build()).body())
                .subscribeOn(Schedulers.io());
    }

    /** The call of an API path with the fields given as name, value pairs. */
    private static <T> Observable<T> call(Context context, String path, Class<T> type, boolean showLoading, String... fields) {
        // The URL is fixed here, so a domain change after this line does not affect this request.
        Request request = post(DomainUtils.getCurrentDomain() + path, fields);
        // fromCallable runs the request again on every subscription, so subscribing twice sends it
        // twice.
        return Observable.fromCallable(() -> {
            try {
                return parse(execute(request), type);
            } catch (IOException e) {
                // The failing request still fails with the same exception; only later calls use
                // the next domain. For example, a timeout on the first domain errors this call,
                // and the next call goes to the second domain.
                DomainUtils.getNextDomain();
                throw e;
            }
        }).compose(new NetworkTransformer(context).enableLoading(showLoading));
    }

    private static Request post(String url, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        // Fields must come in name, value pairs; an odd count would read past the end. For ("uid",
        // "42", "token", null) the form is uid=42 with an empty token.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    private static Response response(Request request) throws IOException {
        // A blocking call that runs on whichever thread subscribes.
        Response response = CLIENT.newCall(request).execute();
        if (!response.isSuccessful()) {
            // Closed before throwing so the connection is released, since no caller ever sees this
            // response.
            response.close();
            // The message holds the status code and the request URL, such as "HTTP 502 " followed
            // by the URL.
            throw new IOException("HTTP " + response.code() + " " + request.url());
        }
        return response;
    }

    private static String execute(Request request) throws IOException {
        // try-with-resources closes the response once the whole body has been read into a string.
        try (Response response = response(request)) {
            return response.body().string();
        }
    }

    /** The data of a reply, or the failure that the reply's code names. */
    private static <T> T parse(String body, Class<T> type) throws ApiException {
        // Gson returns null for an empty body, hence the null check.
        Reply reply = GSON.fromJson(body, Reply.class);
        if (reply == null) {
            throw new JsonParseException("empty reply");
        }
        // A missing code field leaves code at 0, so such a reply counts as success.
        if (reply.code != 0) {
            throw new ApiException(reply.code, reply.msg);
        }
        // A missing or null data field yields null, so {"code":0,"msg":"ok"} fails here even for
        // calls that expect no data.
        T data = GSON.fromJson(reply.data, type);
        if (data == null) {
            throw new JsonParseException("reply without data");
        }
        return data;
    }

    /**
     * The envelope; data stays a JsonElement so it can be mapped to each call's type once the code
     * has been checked.
     */
    private static class Reply {
        int code;
        String msg;
        JsonElement data;
    }
}
