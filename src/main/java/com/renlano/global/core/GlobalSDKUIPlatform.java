/*
 * A single facade that the game calls for the SDK's login, account, pay, support, share,
 * permission and tracking features. Nearly every method passes its arguments straight to a static
 * helper, mostly BusinessPlatform, and keeps no state of its own. The login-screen methods return
 * early unless ConfigChecker reports the SDK initialized, so initSdk has to run before them. The
 * tracking methods build a string map and end in the SDK recorder. The lifecycle methods pass
 * intents to DeepLinkHandler and activity results to the pay, login and share handlers.
 */
package com.renlano.global.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renlano.activity.ActivityConfig;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.core.app.AppUtil;
import com.renlano.global.core.assist.LoginAssistPlatform;
import com.renlano.global.core.assist.PayAssistPlatform;
import com.renlano.global.core.bean.ActivityBean;
import com.renlano.global.core.bean.RoleInfo;
import com.renlano.global.core.business.BusinessPlatform;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.deeplink.DeepLinkHandler;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.utils.ConfigChecker;
import com.renlano.global.login.LoginManager2;
import com.renlano.global.share.ShareManager;
import com.renlano.global.share.factory.ShareObj;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's API for the game (the channel) and the event pages, with the SDK's own screens: each
 * call goes to BusinessPlatform or to the assist class that holds the job.
 */
public class GlobalSDKUIPlatform extends GlobalSDKGamePlatform {

    /**
     * Built when the class loads, so getInstance always returns this same object and never null.
     */
    private static final GlobalSDKUIPlatform INSTANCE = new GlobalSDKUIPlatform();

    public static GlobalSDKUIPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Only switches logging on; no method here switches it back off.
     */
    public void startDebug() {
        Logger.setLogEnabled(true);
    }

    /**
     * The three callbacks go to BusinessPlatform.init as given; loginBySdkView and uiSwitchAccount
     * do nothing until ConfigChecker.checkSdkInitialized stops returning false.
     */
    public void initSdk(Activity activity, IGlobalSdkAPICallback.IInitCallback initCallback,
                        IGlobalSdkAPICallback.ILoginCallback loginCallback, IGlobalSdkAPICallback.ILogoutCallback logoutCallback) {
        BusinessPlatform.init(activity, initCallback, loginCallback, logoutCallback);
    }

    public void loginBySdkView(Context context) {
        // When the check fails nothing opens and nothing is reported back; the method name goes
        // along as the caller's label.
        if (!ConfigChecker.checkSdkInitialized(context, "loginBySdkView")) return;
        LoginAssistPlatform.loginBySdkView(context);
    }

    /**
     * The saved-accounts screen, where another account (or a new login) can be chosen.
     */
    public void uiSwitchAccount(Context context) {
        if (!ConfigChecker.checkSdkInitialized(context, "uiSwitchAccount")) return;
        // This write is the only difference from loginBySdkView. The flag is stored first, so it
        // is already saved when the same login view starts.
        PreferenceUtil.put(context, "preference_param_show_login_token", Boolean.TRUE);
        LoginAssistPlatform.loginBySdkView(context);
    }

    /**
     * The user centre is the saved-accounts screen of the logged-in user.
     */
    public void openUserCenterBySdkView(Context context, IGlobalSdkAPICallback.IOpenUserCenterCallback callback) {
        // callback must not be null, since both branches call it; with no user in the session
        // state the view is never asked to open.
        if (SdkSessionState.getInstance().getUserInfo() == null) {
            callback.onOpenFail();
            return;
        }
        // Success is reported as soon as the view has been requested, not when the user leaves it.
        uiSwitchAccount(context);
        callback.onOpenSuccess();
    }

    public void logout(Context context) {
        BusinessPlatform.logout(context);
    }

    public Map<String, String> getDFUniqueIDs(Context context) {
        return BusinessPlatform.getDFUniqueIDs(context);
    }

    public int getSdkVersionCode(Context context) {
        return BusinessPlatform.getSdkVersionCode(context);
    }

    /**
     * Comes from the build resource gateway_pay_type, not from a server, so it is fixed for each
     * build.
     */
    public int getPayChannelId(Context context) {
        return AppUtil.getPayChannel(context);
    }

    public void translate(Activity activity, String text, IGlobalSdkAPICallback.ITranslateCallback callback) {
        BusinessPlatform.translate(activity, text, callback);
    }

    /**
     * hints is a LinkedHashMap, so its entries keep their insertion order; everything is forwarded
     * unchanged.
     */
    public void requestPermissions(Activity activity, boolean isAdaptabilityDialog, String[] permissions,
                                   LinkedHashMap<String, String> hints, IGlobalSdkAPICallback.IPermissionCallback callback) {
        BusinessPlatform.requestPermissions(activity, isAdaptabilityDialog, permissions, hints, callback);
    }

    public void getExternalFilesStatus(Activity activity, String key, IGlobalSdkAPICallback.IGetExternalFilesCallback callback) {
        BusinessPlatform.getExternalFilesStatus(activity, key, callback);
    }

    public void getUserLocationInfo(Context context, IGlobalSdkAPICallback.IGetUserLocationInfoCallback callback) {
        BusinessPlatform.getUserLocationInfo(context, callback);
    }

    public void setLanguage(Context context, Locale locale) {
        BusinessPlatform.setLanguage(context, locale);
    }

    public List<Locale> getLocalLanguages(Context context) {
        return BusinessPlatform.getLocalLanguages(context);
    }

    public void getActivityList(Activity activity, RoleInfo roleInfo, IGlobalSdkAPICallback.IGetActivityListCallback callback) {
        // This facade always passes true as the last argument; only BusinessPlatform itself can be
        // called with another value.
        BusinessPlatform.getActivityList(activity, roleInfo, callback, true);
    }

    public void getActivityDetails(Activity activity, RoleInfo roleInfo, ActivityBean activityBean,
                                   IGlobalSdkAPICallback.IGetActivityDetailCallback callback) {
        // A fresh default ActivityConfig.Builder is made on every call, so no page settings carry
        // over between calls.
        BusinessPlatform.getActivityDetails(activity, new ActivityConfig.Builder(), roleInfo, activityBean, callback, true);
    }

    public void openUrlByGame(Activity activity, String url, boolean showNavbar) {
        // null fills BusinessPlatform's second parameter, so only the url and the navbar flag come
        // from the game.
        BusinessPlatform.openUrlByGame(activity, null, url, showNavbar);
    }

    public void openCommunityByGame(Context context) {
        BusinessPlatform.openCommunityByGame(context);
    }

    /**
     * This method and openAIHelpFAQS take the same role fields and differ only in the
     * BusinessPlatform method they reach.
     */
    public void openAIHelpElva(Activity activity, String roleId, String roleName, String serverId,
                               IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        BusinessPlatform.openAIHelpElva(activity, roleId, roleName, serverId, callback);
    }

    public void openAIHelpFAQS(Activity activity, String roleId, String roleName, String serverId,
                               IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        BusinessPlatform.openAIHelpFAQS(activity, roleId, roleName, serverId, callback);
    }

    public void shareOtherPlatforms(Context context, ShareObj shareObj, IGlobalSdkAPICallback.IShareCallback callback) {
        BusinessPlatform.shareOtherPlatforms(context, shareObj, callback);
    }

    /**
     * The SDK's screens show a loading dialog while the order is created.
     */
    @Override
    public void gameAddCash(Context context, String productId, String gameOrderId, String roleId, String serverId,
                            String paySuccessUrl, String extraInfo, IGlobalSdkAPICallback.IPayCallback callback) {
        // Same arguments as the parent's method plus a trailing true, which is all this override
        // changes.
        BusinessPlatform.gameAddCash(context, productId, gameOrderId, roleId, serverId, paySuccessUrl, extraInfo, callback, true);
    }

    public void registerSdkPush(Context context, String roleId, String serverId) {
        BusinessPlatform.registerSdkPush(context, roleId, serverId);
    }

    public void trackEventAD(Context context, String eventName, Map<String, Object> params) {
        // Ad events go to the third-party recorder and may carry any object as a value, unlike
        // sdkTrackEvent, whose string-only map goes to the SDK recorder.
        EventRecorder.getThirdPartyRecorder().recordEvent(eventName, params);
    }

    public void sdkTrackEvent(Context context, String eventName, Map<String, String> params) {
        // The caller's map is logged as given; trackRole and trackGame build their maps and end in
        // this same call.
        EventRecorder.getSdkRecorder().logEvent(eventName, params);
    }

    /**
     * The five role events differ only in their event name; login, create and login error send the
     * party fields, while logout and update pass null, so trackRole leaves those keys out.
     */
    public void trackEventRoleLogin(Context context, String roleId, String serverId, String vip, String level, String partyId, String partyName) {
        trackRole("role_login", roleId, serverId, vip, level, partyId, partyName);
    }

    public void trackEventRoleCreate(Context context, String roleId, String serverId, String vip, String level, String partyId, String partyName) {
        trackRole("role_create", roleId, serverId, vip, level, partyId, partyName);
    }

    public void trackEventRoleLoginError(Context context, String roleId, String serverId, String vip, String level, String partyId, String partyName) {
        trackRole("role_login_error", roleId, serverId, vip, level, partyId, partyName);
    }

    public void trackEventRoleLogout(Context context, String roleId, String serverId, String vip, String level) {
        trackRole("role_logout", roleId, serverId, vip, level, null, null);
    }

    public void trackEventRoleUpdate(Context context, String roleId, String serverId, String vip, String level) {
        trackRole("role_update", roleId, serverId, vip, level, null, null);
    }

    /**
     * The four game events share trackGame; the decode event passes no url, so its map holds only
     * state and error.
     */
    public void trackGameGetServerListEvent(Context context, String state, String url, String error) {
        trackGame("game_get_server_list", state, url, error);
    }

    public void trackGameResReqEvent(Context context, String state, String url, String error) {
        trackGame("game_res_req", state, url, error);
    }

    public void trackGameUpdateAssetEvent(Context context, String state, String url, String error) {
        trackGame("game_update_asset", state, url, error);
    }

    public void trackGameResDecEvent(Context context, String state, String error) {
        trackGame("game_res_dec", state, null, error);
    }

    /**
     * Builds a new HashMap on each call. roleId, serverId, vip and level are always put, even when
     * null, and the party keys only when non-null. For example, role_logout with roleId "r1",
     * serverId "s2", vip "0" and level "10" logs exactly those four keys.
     */
    private void trackRole(String eventName, String roleId, String serverId, String vip, String level, String partyId, String partyName) {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", roleId);
        params.put("serverId", serverId);
        params.put("vip", vip);
        params.put("level", level);
        if (partyId != null) params.put("partyId", partyId);
        if (partyName != null) params.put("partyName", partyName);
        EventRecorder.getSdkRecorder().logEvent(eventName, params);
    }

    /**
     * state and error are always put, null or not, but url only when one is given; game_res_dec
     * with state "fail" and error "e" logs just {state, error}.
     */
    private void trackGame(String eventName, String state, String url, String error) {
        Map<String, String> params = new HashMap<>();
        params.put("state", state);
        if (url != null) params.put("url", url);
        params.put("error", error);
        EventRecorder.getSdkRecorder().logEvent(eventName, params);
    }

    /**
     * A deep link that started the game is tracked (or held until consent).
     */
    public void onCreate(Activity activity, Intent intent) {
        // The launching intent goes to DeepLinkHandler here, and onNewIntent sends later intents
        // the same way, so a link that reaches an already running activity is handled too.
        DeepLinkHandler.handleIntent(intent);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        DeepLinkHandler.handleIntent(intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result is offered to pay, then login, then share, in that order; each handler sees
        // every result, whatever its request code.
        PayAssistPlatform.onActivityResult(activity, requestCode, resultCode, data);
        LoginManager2.getInstance().onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy(Activity activity) {
        // Only the share manager is released here; the pay and login handlers are not touched on
        // destroy.
        ShareManager.getInstance().release();
    }

    // The SDK keeps no state that follows these.
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }
}
