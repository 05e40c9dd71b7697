/*
 * Sends every SDK record to one of two sinks built once in a lazy singleton: DfgaRecorderImpl for
 * the SDK's own reports and AdTrackerImpl for the ad tracker. Three non-static inner recorders
 * share these two sinks with the flat record methods, so every static accessor returns one of the
 * same three objects. SdkRecorder and ThirdPartyRecorder each keep their own set of uids so that a
 * session is reported only once. RoleRecorder schedules the next role record. Most methods pass
 * their arguments unchanged to a single sink call.
 */
package com.renlano.global.core.moudle.record;

import android.app.Activity;

import com.renlano.framework.base.device.MiitSDKListener;
import com.renlano.global.base.AppContext;
import com.renlano.global.core.assist.AssistPlatformInit;
import com.renlano.global.core.moudle.record.recorder.AdTracker;
import com.renlano.global.core.moudle.record.recorder.AdTrackerImpl;
import com.renlano.global.core.moudle.record.recorder.DfgaRecorder;
import com.renlano.global.core.moudle.record.recorder.DfgaRecorderImpl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 埋点入口: each call goes to the DFGA recorder (the SDK's own record) or to the ad tracker.
 * Built on first use, so AppContext must hold the context by then.
 */
public class EventRecorder {

    /**
     * The role-login record repeats about hourly (scheduleRecord adds up to five minutes).
     */
    private static final long ROLE_RECORD_INTERVAL = 60 * 60 * 1000;

    /**
     * Only set inside the synchronized getInstance, so concurrent first calls build one instance.
     */
    private static EventRecorder sInstance;

    /**
     * Field initializers run before the constructor body, so mAd already exists when the
     * constructor calls initSdk.
     */
    private final DfgaRecorder mDfga = new DfgaRecorderImpl();
    private final AdTracker mAd = new AdTrackerImpl();
    /**
     * The inner recorders belong to this instance and reach mDfga and mAd through it; they hold no
     * sink of their own.
     */
    private final SdkRecorder mSdkRecorder = new SdkRecorder();
    private final ThirdPartyRecorder mThirdPartyRecorder = new ThirdPartyRecorder();
    private final RoleRecorder mRoleRecorder = new RoleRecorder();

    /**
     * Runs on the first getInstance call while holding the class lock, so the ad tracker's initSdk
     * runs only once.
     */
    private EventRecorder() {
        mAd.initSdk();
    }

    public static synchronized EventRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new EventRecorder();
        }
        return sInstance;
    }

    /**
     * getDfgaRecorder, getSdkRecorder, getLoginRecorder and getRecorder all return the same
     * SdkRecorder, so they share one uid set.
     */
    public static SdkRecorder getDfgaRecorder() {
        return getInstance().mSdkRecorder;
    }

    public static RoleRecorder getRoleRecorder() {
        return getInstance().mRoleRecorder;
    }

    public static SdkRecorder getSdkRecorder() {
        return getInstance().mSdkRecorder;
    }

    public static SdkRecorder getLoginRecorder() {
        return getInstance().mSdkRecorder;
    }

    public static SdkRecorder getRecorder() {
        return getInstance().mSdkRecorder;
    }

    /**
     * getEventRecorder, getThirdPartyRecorder and getActivityRecorder all return the same
     * ThirdPartyRecorder and its single uid set.
     */
    public static ThirdPartyRecorder getEventRecorder() {
        return getInstance().mThirdPartyRecorder;
    }

    public static ThirdPartyRecorder getThirdPartyRecorder() {
        return getInstance().mThirdPartyRecorder;
    }

    public static ThirdPartyRecorder getActivityRecorder() {
        return getInstance().mThirdPartyRecorder;
    }

    /**
     * ThirdPartyRecorder.start calls this with the string "open" after the ad tracker records the
     * open.
     */
    public interface OnRecordListener {
        void onRecord(String value);
    }

    /**
     * The DFGA side. A session is recorded once per uid until clearUid forgets the uid.
     */
    public class SdkRecorder {
        /**
         * Uids already reported by recordSession; only the synchronized methods touch it, under
         * this recorder's lock.
         */
        private final Set<String> mUids = new HashSet<>();

        public void initSdk(MiitSDKListener listener) {
            mDfga.initSdk(listener);
        }

        public void recordInitTime(String adId, String time) {
            mDfga.reportGetAdid(adId, time);
        }

        public void reportStartSdk() {
            mDfga.reportStartSdk();
        }

        public void reportStartGame() {
            mDfga.reportStartGame();
        }

        public void logEvent(String eventName, Map<String, String> params) {
            mDfga.reportEvent(eventName, params);
        }

        /**
         * Makes the same DFGA login-failure report as ThirdPartyRecorder.recordFailure and
         * logLoginFailure; only the name differs.
         */
        public void logEvent(String type, String loginWay, String error) {
            mDfga.reportLoginFail(type, loginWay, error);
        }

        public void reportObbResult(String result) {
            mDfga.reportObbUnmatch(result);
        }

        public void reportObbMatched() {
            mDfga.reportObbMatch();
        }

        /**
         * Goes to DFGA's with-params report, whereas logEvent(eventName, params) goes to
         * reportEvent.
         */
        public void recordEventForRecord(String eventName, Map<String, String> params) {
            mDfga.reportEventWithParams(eventName, params);
        }

        /**
         * A new account: DFGA's New_Login, and the ad tracker's registration (by login type) and
         * New_Login.
         */
        public void recordLogin(String uid, String type) {
            mDfga.reportNewLogin(uid);
            mAd.trackRegistration(uid, type);
            mAd.trackNewLogin(uid);
        }

        /**
         * Set.add returns false for a uid already in the set, so only the first call for each uid
         * reports. For example, "42", "42", clearUid("42"), "42" sends two reports.
         */
        public synchronized void recordSession(String uid) {
            if (mUids.add(uid)) {
                mDfga.reportLoginSdk(uid);
            }
        }

        /**
         * Removing a uid that is not in the set does nothing. After a removal, the next
         * recordSession for that uid reports again.
         */
        public synchronized void clearUid(String uid) {
            mUids.remove(uid);
        }
    }

    /**
     * The role-login record: a new DFGA session, then the alarm that fires RoleLoginRecordReceiver
     * for the next one.
     */
    public class RoleRecorder {

        /**
         * Starts a new DFGA session without scheduling anything; reportStartSdk below sets the
         * alarm.
         */
        public void reportRestart() {
            mDfga.reportRestart();
        }

        public void reportStartSdk() {
            // Needs AppContext to hold the context. The interval passed is 60 × 60 × 1000 =
            // 3,600,000 ms.
            AssistPlatformInit.scheduleRecord(AppContext.getContext(), ROLE_RECORD_INTERVAL);
        }
    }

    /**
     * The ad-tracker side. A session is tracked once per uid until clearUid forgets the uid.
     */
    public class ThirdPartyRecorder {
        /**
         * Kept apart from SdkRecorder's set, so recording or clearing a uid on one side leaves the
         * other side unchanged.
         */
        private final Set<String> mUids = new HashSet<>();

        public void start(Activity activity, OnRecordListener listener) {
            mAd.trackOpen();
            // listener must not be null; it hears "open" only after trackOpen returns.
            listener.onRecord("open");
        }

        /**
         * trackEvent and recordEvent differ in map type and tracker call: string maps go to
         * trackEventWithUser, object maps go to trackEvent.
         */
        public void trackEvent(String eventName, Map<String, String> params) {
            mAd.trackEventWithUser(eventName, params);
        }

        public void recordEvent(String eventName, Map<String, Object> params) {
            mAd.trackEvent(eventName, params);
        }

        public void recordSuccess(String type, String uid, String loginWay) {
            // recordSuccess and recordFailure report to DFGA, not to the ad tracker, using the
            // same calls as logLoginSuccess and logLoginFailure.
            mDfga.reportLoginSuccess(type, uid, loginWay);
        }

        public void recordFailure(String type, String loginWay, String error) {
            mDfga.reportLoginFail(type, loginWay, error);
        }

        /**
         * Follows the same once-per-uid rule as SdkRecorder.recordSession, but reports through the
         * ad tracker's trackLogin.
         */
        public synchronized void recordSession(String uid) {
            if (mUids.add(uid)) {
                mAd.trackLogin(uid);
            }
        }

        public synchronized void clearUid(String uid) {
            mUids.remove(uid);
        }
    }

    // pay (Huawei names)
    public void recordVerify(String type, String productId, String uid, String result, String msg) {
        // The Huawei-named pay methods call DFGA directly. The Flexion-named ones below forward to
        // them, so both sets reach the same reports.
        mDfga.reportConformOrder(type, productId, uid, result, msg);
    }

    public void recordConsume(String type, String productId, String uid, String orderId, String result, String error) {
        mDfga.reportDeleteOrder(type, productId, uid, orderId, result, error);
    }

    public void recordPay(String type, String productId, String uid, String orderId, String result, String error) {
        mDfga.reportPay(type, productId, uid, orderId, result, error);
    }

    public void recordProductQuery(String type, String products) {
        mDfga.reportBeginGetProducts(type, products);
    }

    public void recordProductQueryFailed(String type, String products, String error) {
        // recordProductQueryFailed and recordPayProductQueryFailed both use
        // reportQueryProductError: the first passes the product list string, the second a single
        // productId.
        mDfga.reportQueryProductError(type, products, error);
    }

    public void recordPayProductQueryFailed(String type, String productId, String error) {
        mDfga.reportQueryProductError(type, productId, error);
    }

    public void recordProductsFound(String type, String products) {
        mDfga.reportFinishGetProducts(type, products);
    }

    public void recordProductsMissing(String type, String products) {
        mDfga.reportInvalidProductId(type, products);
    }

    public void recordOwnedPurchase(String type, String productId, String uid) {
        mDfga.reportSupplementOrder(type, productId, uid);
    }

    // pay (Flexion names)
    public void reportPayEvent(String type, String productId, String uid, String orderId, String result, String error) {
        // Goes through recordPay, so any change to recordPay also changes this report; the
        // consume, verify and owned methods below work the same way.
        recordPay(type, productId, uid, orderId, result, error);
    }

    public void reportConsumeEvent(String type, String productId, String uid, String orderId, String result, String error) {
        recordConsume(type, productId, uid, orderId, result, error);
    }

    public void reportVerifyEvent(String type, String productId, String uid, String result, String msg) {
        recordVerify(type, productId, uid, result, msg);
    }

    public void reportOwnedPurchaseQuery(String type, String productId, String uid) {
        recordOwnedPurchase(type, productId, uid);
    }

    public void reportOwnedPurchaseQueryFailure(String type, String productId, String error) {
        // Calls DFGA directly because no Huawei-named method covers a failed query for unconsumed
        // purchases.
        mDfga.reportQueryNoConsumeError(type, productId, error);
    }

    public void reportPayPending(String type, String productId, String uid) {
        // Also goes straight to DFGA, with no Huawei-named counterpart.
        mDfga.reportSlowPayToFlexion(type, productId, uid);
    }

    public void reportSkuQuery(String type, String products) {
        // The reportSku methods forward to the product methods: query goes to begin, failure to
        // query error, found to finish, and not found to invalid product id.
        recordProductQuery(type, products);
    }

    public void reportSkuQueryFailure(String type, String products, String error) {
        recordProductQueryFailed(type, products, error);
    }

    public void reportSkuFound(String type, String products) {
        recordProductsFound(type, products);
    }

    public void reportSkuNotFound(String type, String products) {
        recordProductsMissing(type, products);
    }

    // game calls
    public void recordOpenElva() {
        // Each game-call record maps to one DFGA report with no arguments, except share and share
        // result, which pass the type and the result.
        mDfga.reportOpenAiHelpElva();
    }

    public void recordOpenFaqs() {
        mDfga.reportOpenAiHelpFaqs();
    }

    public void recordLogout() {
        mDfga.reportLogout();
    }

    public void recordShare(String type) {
        mDfga.reportCallShareOtherPlatforms(type);
    }

    public void recordShareResult(String type, String result) {
        mDfga.reportShareOtherPlatformsResult(type, result);
    }

    public void recordGetUserInfo() {
        mDfga.reportGetUserInfo();
    }

    public void recordSetLanguage() {
        mDfga.reportSetLanguage();
    }

    public void recordGetLanguages() {
        mDfga.reportGetLocalLanguages();
    }

    public void recordExternalFiles() {
        mDfga.reportGetObb();
    }

    // screens
    public void recordLegalTermsShow() {
        // Screen records go only to DFGA. The ensure records carry type and uid, and
        // recordEnsureResult also passes the state.
        mDfga.reportShowTermsTips();
    }

    public void recordLegalTermsLogin() {
        mDfga.reportClickEnterGame();
    }

    public void recordLegalTermsAgreeAll() {
        mDfga.reportClickAgreeAll();
    }

    public void recordEnsureShow(String type, String uid) {
        mDfga.reportShowNewGuest(type, uid);
    }

    public void recordEnsureResult(String type, String uid, String state) {
        mDfga.reportClickCreate(type, uid, state);
    }

    public void recordEnsureCancel(String type, String uid) {
        mDfga.reportClickCancel(type, uid);
    }

    public void onTokenPageShow() {
        // The token and login page methods each map to one DFGA click or show report;
        // onLoginTypeClick passes typeName on as the event name.
        mDfga.reportShowFastLogin();
    }

    public void onTokenLoginClick() {
        mDfga.reportClickFastLogin();
    }

    public void onOtherWaysClick() {
        mDfga.reportClickFastOtherLogin();
    }

    public void onShowMoreClick() {
        mDfga.reportOpenFastLoginList();
    }

    public void onDeleteClick() {
        mDfga.reportClickDeleteToken();
    }

    public void onAddAccountClick() {
        mDfga.reportClickNewLogin();
    }

    public void onMigrationLoginClick() {
        mDfga.reportClickLoginMigrateCode();
    }

    public void onMigrationEnsureClick() {
        mDfga.reportClickLoginMigrateCodeTips();
    }

    public void onMigrationCancelClick() {
        mDfga.reportClickCancelMigrateCodeTips();
    }

    public void onLoginPageShow() {
        mDfga.reportShowLoginView();
    }

    public void onLoginPrivacyClick() {
        mDfga.reportClickPpTipsOnLogin();
    }

    public void onLoginTypeClick(String typeName) {
        mDfga.reportClickEventByName(typeName);
    }

    public void logLoginSuccess(String type, String uid, String loginWay) {
        // Makes the same call as ThirdPartyRecorder.recordSuccess, with the same arguments in the
        // same order.
        mDfga.reportLoginSuccess(type, uid, loginWay);
    }

    public void logLoginFailure(String type, String loginWay, String error) {
        mDfga.reportLoginFail(type, loginWay, error);
    }

    // purchases confirmed by the server
    public void logPurchase(String uid, String roleId, String serverId) {
        // These four purchase methods report only to the ad tracker, never to DFGA, each through a
        // single tracker call.
        mAd.trackFirstPay(uid, roleId, serverId);
    }

    public void logFacebookPurchase(String uid, String roleId, String serverId, String productId, String currency) {
        mAd.trackFbPurchase(uid, roleId, serverId, productId, currency);
    }

    public void logAppsFlyerRevenue(String uid, String roleId, String serverId, String amount, String currency) {
        // amount and currency are passed on as strings without parsing; logFacebookRevenue does
        // the same.
        mAd.trackRoleEvent(uid, roleId, serverId, amount, currency);
    }

    public void logFacebookRevenue(String uid, String roleId, String serverId, String amount, String currency) {
        mAd.trackPurchaseEvent(uid, roleId, serverId, amount, currency);
    }
}
