/*
 * Builds DFGA analytics events and hands them to the DfgaPlatform singleton, using the context
 * captured when the instance is created. initSdk configures the platform with task id 4, app and
 * channel ids, stored advertising and AppsFlyer ids, log domains and the MIIT listener. Nearly
 * every report method fills a String map and calls uploadEvent, which adds versionCode as a
 * string, logs it and uploads under task 4. Screen and button events use uploadClickEvent with an
 * empty map. The short network-error path uses uploadNetError, and reportRestart calls
 * DfgaPlatform.onRestart directly.
 */
package com.renlano.global.core.moudle.record.recorder;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renlano.dfga.sdk.AccessType;
import com.renlano.dfga.sdk.DfgaConfig;
import com.renlano.dfga.sdk.DfgaPlatform;
import com.renlano.framework.base.device.MiitSDKListener;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.core.app.AppUtil;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.utils.DeviceUtil;
import com.renlano.global.core.utils.DomainUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * DFGA埋点上报实现类
 */
public class DfgaRecorderImpl implements DfgaRecorder {

    /**
     * Read once at construction; every upload and the init config use this instance's context, not
     * a fresh AppContext lookup per call.
     */
    private Context context = AppContext.getContext();

    // error
    private void uploadNetError(String url, String errorCode, String errorMsg, Map<String, String> uploadBaseInfo) {
        // Null is replaced by a new map; otherwise versionCode is written into the caller's map,
        // so it must be mutable, and the caller sees the extra entry afterwards.
        Map<String, String> mapParams = uploadBaseInfo == null ? new HashMap<>(1) : uploadBaseInfo;
        mapParams.put("versionCode", String.valueOf(DeviceUtil.getAppVersionCode(context)));
        Logger.log("RecorderForBase--- eventKey : uploadNetError, params :" + mapParams);
        // The task id 4 matches the one configured in initSdk and used by uploadEvent.
        DfgaPlatform.getInstance().uploadNetError(context, 4, url, errorCode, errorMsg, "retrofit", "2.4.0", mapParams);
    }

    // event
    private void uploadEvent(String eventName, Map<String, String> params) {
        // Same rules as uploadNetError: a passed map is changed in place, and an existing
        // versionCode is overwritten. Example: reportLoginSdk("42") uploads event loginSDK with
        // uid=42 and versionCode as the app's version code in string form.
        if (params == null) {
            params = new HashMap<>(1);
        }
        params.put("versionCode", String.valueOf(DeviceUtil.getAppVersionCode(context)));
        Logger.log("dfga event name: " + eventName + ", params: " + params);
        DfgaPlatform.getInstance().uploadEvent(context, 4, eventName, params);
    }

    /**
     * A fresh map per call means click events carry only versionCode and share nothing between
     * calls.
     */
    private void uploadClickEvent(String eventName) {
        uploadEvent(eventName, new HashMap<>(1));
    }

    @Override
    public void initSdk(@NonNull MiitSDKListener listener) {
        // The appId string resource must parse as an int; otherwise Integer.parseInt throws
        // NumberFormatException and init stops before DfgaPlatform is reached. The parsed value
        // fills both app id and one-app id.
        int appId = Integer.parseInt(ResourceUtil.getString(context, "appId"));
        // The AppUtil channel id fills both channel id and media id. The advertising and AppsFlyer
        // ids are read from preferences only now, so values stored after init are not in this
        // config. listener must be non-null, since the bound method reference throws
        // NullPointerException when evaluated on null. Debug mode follows Logger.isDebug.
        DfgaConfig.Builder builder = new DfgaConfig.Builder()
                .setTaskId(4)
                .setAppId(appId)
                .setOneAppId(appId)
                .setChannelId(AppUtil.getChannelId(context))
                .setPlatform(AppUtil.getPlatform(context))
                .setMediaId(AppUtil.getChannelId(context))
                .setTaskVersion("2.2.1")
                .setAccessType(AccessType.OVERSEA)
                .setAdId(PreferenceUtil.getPreference(context, "preference_param_advertising_id"))
                .setAfId(PreferenceUtil.getPreference(context, "preference_param_appsflyer_id"))
                .setClientLogDomain(DomainUtils.getDfgaClientDomains())
                .setLogxDomain(DomainUtils.getDfgaLogxDomains())
                .setMiitSDKListener(listener::onMiitSDKFinishValidation)
                .setDebugMode(Logger.isDebug());
        DfgaPlatform.getInstance().initAppInfo(context, builder.build());
    }

    @Override
    public void reportLoginSdk(String uid) {
        Map<String, String> map = new HashMap<>(2);
        map.put("uid", uid);
        uploadEvent("loginSDK", map);
    }

    @Override
    public void reportSdkResult(String eventName, String result) {
        // The caller supplies the event name; the only added key is result, plus versionCode from
        // uploadEvent.
        Map<String, String> map = new HashMap<>(2);
        map.put("result", result);
        uploadEvent(eventName, map);
    }

    @Override
    public void reportLoginSuccess(String type, String uid, String loginWay) {
        // The key loginway is lower-case here and in reportLoginFail; changing it renames the
        // reported field.
        Map<String, String> map = new HashMap<>(4);
        map.put("type", type);
        map.put("uid", uid);
        map.put("loginway", loginWay);
        uploadEvent("loginSuccessSDK", map);
    }

    /**
     * 网络错误上报
     *
     * @param url       出错的URL
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     * @param params    携带参数
     */
    @Override
    public void reportNetworkError(String url, String errorCode, String errorMsg, Map<String, String> params) {
        // params must be non-null and mutable, because url, errorCode, errorMsg and then
        // versionCode are written into the caller's own map. This path uploads event
        // sdkNetworkError through uploadEvent, not uploadNetError.
        params.put("url", url);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        uploadEvent("sdkNetworkError", params);
    }

    /**
     * 轻量级网络错误上报
     *
     * @param url       失败的url
     * @param errorCode 错误码
     * @param map       携带参数
     */
    @Override
    public void reportNetworkErrorCode(String url, String errorCode, Map<String, String> map) {
        // The error message is always empty on this path. A null map is allowed, since
        // uploadNetError replaces it.
        uploadNetError(url, errorCode, "", map);
    }

    /**
     * 通用事件上报，附带当前用户uid
     *
     * @param eventName 哪一步
     * @param extra     参数
     */
    @Override
    public void reportEvent(String eventName, Map<String, String> extra) {
        // Unlike AdTrackerImpl.trackEventWithUser, the caller's map is not copied, so the session
        // uid and versionCode are written into it. A session uid replaces any uid already there;
        // with no session user, the map is sent as given.
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        final Map<String, String> param = extra == null ? new HashMap<>() : extra;
        if (userInfo != null) {
            param.put("uid", userInfo.getUid());
        }
        uploadEvent(eventName, param);
    }

    @Override
    public void reportConformOrder(String type, String productId, String uid, String result, String errorMsg) {
        // type must be non-null. The match is exact and case-sensitive: only "Huawei" selects
        // conformOrderToHuawei, and any other value, "huawei" included, selects
        // conformOrderToFlexion. type itself is not sent; the map holds four keys plus
        // versionCode.
        Map<String, String> map = new HashMap<>(5);
        map.put("productid", productId);
        map.put("uid", uid);
        map.put("result", result);
        map.put("errorMsg", errorMsg);
        uploadEvent(type.equals("Huawei") ? "conformOrderToHuawei" : "conformOrderToFlexion", map);
    }

    @Override
    public void reportPay(String type, String productId, String uid, String orderId, String result, String errorMsg) {
        // The errorMsg argument is sent under the key errorCode, as in reportDeleteOrder.
        Map<String, String> map = new HashMap<>(6);
        map.put("productid", productId);
        map.put("uid", uid);
        map.put("orderid", orderId);
        map.put("result", result);
        map.put("errorCode", errorMsg);
        uploadEvent(type.equals("Huawei") ? "payToHuawei" : "payToFlexion", map);
    }

    @Override
    public void reportRestart() {
        // This goes to DfgaPlatform.onRestart, not through uploadEvent, so no versionCode is
        // attached here.
        DfgaPlatform.getInstance().onRestart(context);
    }

    @Override
    public void reportOpenDeviceView() {
        // Plain screen and click events from here on go through uploadClickEvent. Each string is
        // the reported event name, so editing it changes what DFGA receives.
        uploadClickEvent("openDeviceView");
    }

    @Override
    public void reportClickDeviceButton() {
        uploadClickEvent("clickDeviceButton");
    }

    @Override
    public void reportClickTermsButton() {
        uploadClickEvent("clickTermsButton");
    }

    @Override
    public void reportClickHelpButton() {
        uploadClickEvent("clickHelpButton");
    }

    @Override
    public void reportShowBindView() {
        uploadClickEvent("showBindView");
    }

    @Override
    public void reportGetLocalLanguages() {
        // Names with the call prefix are sent verbatim, as in callgetLocalLanguages, with no
        // separator after the prefix.
        uploadClickEvent("callgetLocalLanguages");
    }

    @Override
    public void reportSetLanguage() {
        uploadClickEvent("callsetLanguage");
    }

    @Override
    public void reportOpenUserCenter() {
        uploadClickEvent("callopenUserCenterBySdkView");
    }

    @Override
    public void reportLogout() {
        uploadClickEvent("calllogout");
    }

    @Override
    public void reportGetUserInfo() {
        uploadClickEvent("callgetUserInfo");
    }

    @Override
    public void reportGetDeviceTokens() {
        uploadClickEvent("callgetDeviceTokens");
    }

    @Override
    public void reportLoginByGame() {
        uploadClickEvent("callloginByGame");
    }

    @Override
    public void reportGuestLoginByGame() {
        uploadClickEvent("callguestLoginByGame");
    }

    @Override
    public void reportNewGuestLoginByGame() {
        uploadClickEvent("callnewGuestLoginByGame");
    }

    @Override
    public void reportThirdLoginByGame() {
        uploadClickEvent("callthirdLoginByGame");
    }

    @Override
    public void reportGuestBindThirdByGame() {
        uploadClickEvent("callguestBindThirdByGame");
    }

    @Override
    public void reportCheckThirdUserByGame() {
        uploadClickEvent("callcheckThirdUserByGame");
    }

    @Override
    public void reportOpenPpTipsByGame() {
        uploadClickEvent("callopenPPTipsByGame");
    }

    @Override
    public void reportOpenTermsByGame() {
        uploadClickEvent("callopenTermsByGame");
    }

    @Override
    public void reportOpenHelpView() {
        uploadClickEvent("openHelpView");
    }

    @Override
    public void reportOpenAiHelpFaqs() {
        uploadClickEvent("callopenAIHelpFAQS");
    }

    @Override
    public void reportOpenAiHelpElva() {
        uploadClickEvent("callopenAIHelpElva");
    }

    @Override
    public void reportClickOtherSettingsButton() {
        uploadClickEvent("clickOtherSettingsButton");
    }

    @Override
    public void reportOpenOtherSettingsView() {
        uploadClickEvent("openOtherSettingsView");
    }

    @Override
    public void reportClickDeleteAccountButton() {
        uploadClickEvent("clickDeleteAccountButtonOnOtherSettingsView");
    }

    @Override
    public void reportClickRestoreAccountButton() {
        uploadClickEvent("clickRestoreAccountButtonOnRestoreAccountView");
    }

    @Override
    public void reportClickDeleteNowButton() {
        uploadClickEvent("clickDeleteNowButtonOnRestoreAccountView");
    }

    @Override
    public void reportClickSetMigrateCode() {
        uploadClickEvent("clickSetMigrateCodeButton");
    }

    @Override
    public void reportClickSaveMigrateCode() {
        uploadClickEvent("clickSaveButtonOnMigrateCodeView");
    }

    @Override
    public void reportClickLoginMigrateCode() {
        uploadClickEvent("clickLoginButtonOnMigrateCodeLoginView");
    }

    @Override
    public void reportClickLoginMigrateCodeTips() {
        uploadClickEvent("clickLoginButtonOnMigrateCodeLoginTipsView");
    }

    @Override
    public void reportClickCancelMigrateCodeTips() {
        uploadClickEvent("clickCancelButtonOnMigrateCodeLoginTipsView");
    }

    @Override
    public void reportClickPpTipsOnLogin() {
        uploadClickEvent("clickPPTipsOnLoginPage");
    }

    @Override
    public void reportGetObb() {
        // Passing null is allowed; uploadEvent supplies a new map.
        uploadEvent("getObb", null);
    }

    @Override
    public void reportObbMatch() {
        // As with getObb, null is passed and uploadEvent builds the map, so the payload is
        // versionCode alone, the same as a click event.
        uploadEvent("obbMatch", null);
    }

    @Override
    public void reportStartSdk() {
        uploadClickEvent("startSDK");
    }

    @Override
    public void reportNewLogin(String uid) {
        Map<String, String> map = new HashMap<>(2);
        map.put("uid", uid);
        // AdTrackerImpl.trackNewLogin logs the same event name, New_Login, but here the payload is
        // only uid and versionCode.
        uploadEvent("New_Login", map);
    }

    @Override
    public void reportEventWithParams(String eventName, Map<String, String> params) {
        // The caller's map goes straight through: null is allowed, a given map gets versionCode
        // added in place, and no session uid is added, unlike reportEvent.
        uploadEvent(eventName, params);
    }

    @Override
    public void reportShowNewGuest(String type, String uid) {
        Map<String, String> map = new HashMap<>(3);
        map.put("type", type);
        // The payload is type and uid only, the same key pair reportClickCancel sends.
        map.put("uid", uid);
        uploadEvent("showNewGuestView", map);
    }

    @Override
    public void reportLoginFail(String type, String loginWay, String error) {
        Map<String, String> map = new HashMap<>(4);
        map.put("type", type);
        map.put("loginway", loginWay);
        map.put("error", error);
        uploadEvent("loginFailSDK", map);
    }

    @Override
    public void reportDeleteOrder(String type, String productId, String uid, String orderId, String result, String errorMsg) {
        // Uses the same Huawei/Flexion choice as reportConformOrder, giving deleteToHuawei or
        // deleteToFlexion; errorMsg is stored under errorCode.
        Map<String, String> map = new HashMap<>(6);
        map.put("productid", productId);
        map.put("uid", uid);
        map.put("orderid", orderId);
        map.put("result", result);
        map.put("errorCode", errorMsg);
        uploadEvent(type.equals("Huawei") ? "deleteToHuawei" : "deleteToFlexion", map);
    }

    @Override
    public void reportStartGame() {
        uploadClickEvent("startGame");
    }

    @Override
    public void reportClickEventByName(String eventName) {
        // Any caller-supplied name is uploaded with versionCode as its only parameter.
        uploadClickEvent(eventName);
    }

    @Override
    public void reportClickCancel(String type, String uid) {
        Map<String, String> map = new HashMap<>(3);
        map.put("type", type);
        map.put("uid", uid);
        uploadEvent("clickCancelButton", map);
    }

    @Override
    public void reportClickCreate(String type, String uid, String result) {
        Map<String, String> map = new HashMap<>(4);
        map.put("type", type);
        map.put("uid", uid);
        map.put("result", result);
        uploadEvent("clickCreateButton", map);
    }

    @Override
    public void reportSlowRequest(String url, Map<String, String> params) {
        // params must be non-null and mutable, since url and then versionCode are put into it
        // directly.
        params.put("url", url);
        uploadEvent("sdkSlowRequest", params);
    }

    @Override
    public void reportLoginBegin() {
        uploadClickEvent("loginBegin");
    }

    @Override
    public void reportClickDeleteDevice(String result) {
        Map<String, String> map = new HashMap<>(2);
        map.put("result", result);
        uploadEvent("clickDeleteDeviceButton", map);
    }

    @Override
    public void reportOpenTermsSubpage(String url, String result) {
        Map<String, String> map = new HashMap<>(3);
        map.put("url", url);
        map.put("result", result);
        uploadEvent("openTermsSubpageView", map);
    }

    @Override
    public void reportQueryProductError(String type, String products, String errorCode) {
        // The reason argument, named errorCode here, is sent under errorCode. type only picks the
        // Huawei or Flexion event name and is not sent.
        Map<String, String> map = new HashMap<>(3);
        map.put("products", products);
        map.put("errorCode", errorCode);
        uploadEvent(type.equals("Huawei") ? "queryProductErrorToHuawei" : "queryProductErrorToFlexion", map);
    }

    @Override
    public void reportShowTermsTips() {
        uploadClickEvent("showTermsTips");
    }

    @Override
    public void reportCallShareOtherPlatforms(String type) {
        Map<String, String> map = new HashMap<>(2);
        map.put("type", type);
        uploadEvent("callShareOtherPlatforms", map);
    }

    @Override
    public void reportShareOtherPlatformsResult(String type, String result) {
        Map<String, String> map = new HashMap<>(3);
        // The interface's platform argument is named type here and is sent under the key type.
        map.put("type", type);
        map.put("result", result);
        uploadEvent("shareOtherPlatformsResult", map);
    }

    @Override
    public void reportSupplementOrder(String type, String productId, String uid) {
        // Same type rule: an exact "Huawei" gives supplementOrderToHuawei, and anything else gives
        // supplementOrderToFlexion.
        Map<String, String> map = new HashMap<>(3);
        map.put("productid", productId);
        map.put("uid", uid);
        uploadEvent(type.equals("Huawei") ? "supplementOrderToHuawei" : "supplementOrderToFlexion", map);
    }

    @Override
    public void reportClickEnterGame() {
        uploadClickEvent("clickEnterGameButton");
    }

    @Override
    public void reportAgreePushTerms(String uid) {
        Map<String, String> map = new HashMap<>(2);
        // The agree and disagree push-terms reports send the same uid-only payload and differ only
        // in event name.
        map.put("uid", uid);
        uploadEvent("agreePushTerms", map);
    }

    @Override
    public void reportNetworkErrorShort(String url, String errorCode) {
        // With null, uploadNetError builds the map, so only versionCode is sent as a base
        // parameter.
        reportNetworkErrorCode(url, errorCode,null);
    }

    @Override
    public void reportClickAgreeAll() {
        uploadClickEvent("clickAgreeAllButton");
    }

    @Override
    public void reportQueryNoConsumeError(String type, String productId, String error) {
        // The error text goes under the key error, not errorCode as in the pay and delete reports.
        Map<String, String> map = new HashMap<>(3);
        map.put("productid", productId);
        map.put("error", error);
        uploadEvent(type.equals("Huawei") ? "queryNoConsumeErrorToHuawei" : "queryNoConsumeErrorToFlexion", map);
    }

    @Override
    public void reportDisagreePushTerms(String uid) {
        Map<String, String> map = new HashMap<>(2);
        map.put("uid", uid);
        uploadEvent("disagreePushTerms", map);
    }

    @Override
    public void reportOpenTermsViewWhenLogin(String url, String result) {
        Map<String, String> map = new HashMap<>(3);
        map.put("url", url);
        map.put("result", result);
        uploadEvent("openTermsViewWhenLogin", map);
    }

    @Override
    public void reportSlowPayToFlexion(String type, String productId, String uid) {
        // type is accepted but not used: the event is always slowPayToFlexion, with productid, uid
        // and versionCode.
        Map<String, String> map = new HashMap<>(3);
        map.put("productid", productId);
        map.put("uid", uid);
        uploadEvent("slowPayToFlexion", map);
    }

    @Override
    public void reportShowLoginView() {
        uploadClickEvent("showLoginView");
    }

    @Override
    public void reportObbUnmatch(String result) {
        // The reason argument, named result here, is sent under the key result.
        Map<String, String> map = new HashMap<>(2);
        map.put("result", result);
        uploadEvent("obbUnmatch", map);
    }

    @Override
    public void reportGetAdid(String adid, String time) {
        // adid and time are forwarded as given; no formatting of the time string happens here.
        Map<String, String> map = new HashMap<>(3);
        map.put("adid", adid);
        map.put("time", time);
        uploadEvent("getAdid", map);
    }

    @Override
    public void reportOpenPhoneLoginView() {
        uploadClickEvent("openPhoneLoginView");
    }

    @Override
    public void reportBeginGetProducts(String type, String products) {
        // The begin, finish and invalid-product reports share one shape: products as a single
        // string, and an event suffix chosen by an exact "Huawei" match on type, which must be
        // non-null.
        Map<String, String> map = new HashMap<>(1);
        map.put("products", products);
        uploadEvent(type.equals("Huawei") ? "beginGetProductsToHuawei" : "beginGetProductsToFlexion", map);
    }

    @Override
    public void reportClickAreaPhoneLogin() {
        uploadClickEvent("clickAreaButtonOnPhoneLoginView");
    }

    @Override
    public void reportFinishGetProducts(String type, String products) {
        Map<String, String> map = new HashMap<>(1);
        map.put("products", products);
        uploadEvent(type.equals("Huawei") ? "finishGetProductsToHuawei" : "finishGetProductsToFlexion", map);
    }

    @Override
    public void reportClickSendPhoneLogin() {
        uploadClickEvent("clickSendButtonOnPhoneLoginView");
    }

    @Override
    public void reportInvalidProductId(String type, String products) {
        Map<String, String> map = new HashMap<>(2);
        map.put("products", products);
        uploadEvent(type.equals("Huawei") ? "invalidProductIdToHuawei" : "invalidProductIdToFlexion", map);
    }

    @Override
    public void reportClickLoginPhoneLogin() {
        uploadClickEvent("clickLoginButtonOnPhoneLoginView");
    }

    @Override
    public void reportOpenPhoneBinding() {
        uploadClickEvent("openPhoneBindingView");
    }

    @Override
    public void reportClickAreaPhoneBinding() {
        uploadClickEvent("clickAreaButtonOnPhoneBingingView");
    }

    @Override
    public void reportClickSendPhoneBinding() {
        uploadClickEvent("clickSendButtonOnPhoneBindingView");
    }

    @Override
    public void reportClickLoginPhoneBinding() {
        uploadClickEvent("clickLoginButtonOnPhoneBindingView");
    }

    /**
     * The fast-login, user-centre and account-button events from here on carry no payload apart
     * from versionCode.
     */
    @Override
    public void reportShowFastLogin() {
        uploadClickEvent("showFastLoginView");
    }

    @Override
    public void reportOpenFastLoginList() {
        uploadClickEvent("openFastLoginListView");
    }

    @Override
    public void reportClickFastLogin() {
        uploadClickEvent("clickFastLoginButton");
    }

    @Override
    public void reportClickFastOtherLogin() {
        uploadClickEvent("clickFastOtherLoginButton");
    }

    @Override
    public void reportClickDeleteToken() {
        uploadClickEvent("clickDeleteTokenButton");
    }

    @Override
    public void reportClickNewLogin() {
        uploadClickEvent("clickNewLoginButton");
    }

    @Override
    public void reportShowUserCenter() {
        uploadClickEvent("showUserCenterView");
    }

    @Override
    public void reportClickChangeAccount() {
        uploadClickEvent("clickChangeAccountButton");
    }

    @Override
    public void reportClickBindAccount() {
        uploadClickEvent("clickBindAccountButton");
    }

    @Override
    public void reportClickNewGuest() {
        // Like every click event above, this allocates its own empty map through uploadClickEvent.
        uploadClickEvent("clickNewGuestButton");
    }
}
