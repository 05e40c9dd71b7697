/*
 * Forwards ad-attribution tracking calls to the AdFacade singleton and keeps no state of its own.
 * Most methods fill a small map and pass it to trackEventWithVersion, which adds versionCode and
 * calls AdFacade.logEvent. Registration and checkout call dedicated AdFacade methods and add
 * versionCode themselves. The two purchase methods send their maps to the AppsFlyer and Facebook
 * purchase calls without versionCode. trackEventWithUser reads the current user from
 * SdkSessionState.
 */
package com.renlano.global.core.moudle.record.recorder;

import com.renlano.global.ad.AdFacade;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告归因-实现类
 */
public class AdTrackerImpl implements AdTracker {

    @Override
    public void initSdk() {
        // The builder chain runs in order: ensureBuilder with the application context, Firebase,
        // AppsFlyer with the af_dev_key resource and the device identifier, then Facebook with
        // facebook_app_id; buildReporter closes it.
        AdFacade.getInstance().getSdkChecker().ensureBuilder(AppContext.getContext()).initFirebase()
                .initAppsFlyer(ResourceUtil.getString(AppContext.getContext(), "af_dev_key"), DeviceUtil.getDeviceIdentifier(AppContext.getContext()))
                .initFacebook(ResourceUtil.getString(AppContext.getContext(), "facebook_app_id"))
                .buildReporter();

        // Debug output and the tag are set after the reporter is built, with no build-type check.
        AdFacade.getInstance().setDebugEnabled(true);
        AdFacade.getInstance().setTag("SampleStudio");
    }

    @Override
    public void trackLogin(String uid) {
        // Worked example: trackLogin("42") logs event Login with uid=42, Login=1 and the
        // versionCode that trackEventWithVersion adds, three entries in all.
        Map<String, Object> params = new HashMap<>(3);
        params.put("uid", uid);
        params.put("Login", 1);
        trackEventWithVersion("Login", params);
    }

    @Override
    public void trackRegistration(String uid, String registrationMethod) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("uid", uid);
        // This path skips trackEventWithVersion, so versionCode is put here directly.
        params.put("versionCode", DeviceUtil.getAppVersionCode(AppContext.getContext()));
        params.put("fb_registration_method", registrationMethod);
        AdFacade.getInstance().logCompleteRegistration(params);
    }

    @Override
    public void trackFirstPay(String uid, String roleId, String serverId) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        trackEventWithVersion("First_pay", params);
    }

    @Override
    public void trackRoleEvent(String uid, String roleId, String serverId, String contentId, String currency) {
        // contentId and currency go to logAppsFlyerPurchase as separate arguments, not map
        // entries, and no versionCode is added.
        Map<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        AdFacade.getInstance().logAppsFlyerPurchase(contentId, currency, params);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        trackEventWithVersion(eventName, params);
    }

    @Override
    public void trackOpen() {
        Map<String, Object> params = new HashMap<>(2);
        params.put("open", 1);
        trackEventWithVersion("open", params);
    }

    @Override
    public void trackNewLogin(String uid) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("uid", uid);
        params.put("New_Login", 1);
        trackEventWithVersion("New_Login", params);
    }

    @Override
    public void trackPurchaseEvent(String uid, String roleId, String serverId, String contentId, String currency) {
        Map<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        AdFacade.getInstance().logFacebookPurchase(contentId, currency, params);
    }

    @Override
    public void trackEventWithUser(String eventName, Map<String, String> params) {
        // Copying turns the String-valued input into an Object map and leaves the caller's map
        // untouched; null becomes an empty map. A session user's uid overwrites any uid the caller
        // passed; with no user, the caller's uid is kept.
        Map<String, Object> mapCopy = params == null ? new HashMap<>() : new HashMap<>(params);
        UserInfo user = SdkSessionState.getInstance().getUserInfo();
        if (user != null) {
            mapCopy.put("uid", user.getUid());
        }
        trackEventWithVersion(eventName, mapCopy);
    }

    @Override
    public void trackFbPurchase(String uid, String roleId, String serverId, String contentId, String currency) {
        Map<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        params.put("versionCode", DeviceUtil.getAppVersionCode(AppContext.getContext()));
        params.put("fb_content_id", contentId);
        params.put("fb_currency", currency);
        AdFacade.getInstance().logInitiatedCheckout(params);
    }

    @Override
    public void trackEventWithVersion(String eventName, Map<String, Object> params) {
        // Null is replaced, but a non-null map is changed in place, so trackEvent callers must
        // pass a mutable map. An unmodifiable one throws UnsupportedOperationException on put. Any
        // existing versionCode is overwritten.
        if (params == null) {
            params = new HashMap<>(1);
        }
        params.put("versionCode", DeviceUtil.getAppVersionCode(AppContext.getContext()));
        AdFacade.getInstance().logEvent(eventName, params);
    }
}
