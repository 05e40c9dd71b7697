/*
 * Static entry points that the game calls into the SDK. Most public methods first pass
 * CallGuard.isBlocked and ConfigChecker.checkSdkInitialized, then hand the work to a helper
 * module, an ApiClient request, or a share, pay or push manager, and report back through the
 * game's callback. Shared state lives in the SdkSessionState singleton: init stores the login and
 * logout callbacks, and later methods read the current UserInfo, role and game info, language tag
 * and cached translation map from it. getActivityDetails uses that singleton's autoLogin flag to
 * refuse a new call while one is flagged as running. Translation is a chain: translate may fetch
 * config first, then requestTranslation loads the stored translation map off the main thread
 * before it sends the translate request.
 */
package com.renlano.global.core.business;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.renlano.activity.ActivityConfig;
import com.renlano.global.ad.AdFacade;
import com.renlano.global.base.exception.AppUninstallException;
import com.renlano.global.base.net.observer.ApiObserver;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.CallGuard;
import com.renlano.global.base.util.ExtraParamsUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.app.AppUtil;
import com.renlano.global.core.assist.AIHelpManager;
import com.renlano.global.core.assist.AssistPlatformInit;
import com.renlano.global.core.assist.NotificationAssistPlatform;
import com.renlano.global.core.assist.PayAssistPlatform;
import com.renlano.global.core.bean.ActivityBean;
import com.renlano.global.core.bean.ActivityListBean;
import com.renlano.global.core.bean.GameInfo;
import com.renlano.global.core.bean.GetConfigBean;
import com.renlano.global.core.bean.IpLocationResult;
import com.renlano.global.core.bean.RoleInfo;
import com.renlano.global.core.bean.TranslateBean;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.callback.ActivityDetailCallbackWrapper;
import com.renlano.global.core.callback.LoginCallbackWrapper;
import com.renlano.global.core.cache.SdkCacheStore;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;
import com.renlano.global.core.moudle.naver.NaverCafeManager;
import com.renlano.global.core.moudle.obb.ObbFileManager;
import com.renlano.global.core.moudle.permission.PermissionRequester;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.subscriber.ConfigCallbackSubscriber;
import com.renlano.global.core.net.observer.LogoutObserver;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;
import com.renlano.global.core.utils.ConfigChecker;
import com.renlano.global.core.utils.ConvertUtil;
import com.renlano.global.core.utils.DeviceUtil;
import com.renlano.global.core.utils.FileCacheUtil;
import com.renlano.global.core.utils.LanguageUtil;
import com.renlano.global.core.utils.PreconditionCheck;
import com.renlano.global.share.ShareCallback;
import com.renlano.global.share.ShareManager;
import com.renlano.global.share.factory.ShareObj;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;

import org.json.JSONObject;

/**
 * des    SDK内部模块化公共方法的实现
 */
public class BusinessPlatform {

    /**
     * 初始化
     *
     * @param activity      游戏启动页面
     * @param initCallback  初始化返回
     * @param loginCallback 登录回调
     * @param logoutCallback 登出回调
     */
    public static void init(Activity activity, IGlobalSdkAPICallback.IInitCallback initCallback,
                            IGlobalSdkAPICallback.ILoginCallback loginCallback,
                            IGlobalSdkAPICallback.ILogoutCallback logoutCallback) {
        // check game configuration
        if (!ConfigChecker.checkAppTheme(activity)) {
            // Each config check that fails logs and returns before any callback is stored or
            // assist init starts, so initCallback is not called at all in that case.
            Logger.w2("---BusinessPlatform---game's theme is error!");
            return;
        }
        // Checks run in a fixed order (theme, provider, required config, app id), and only the
        // first failure is logged.
        if (!ConfigChecker.checkFacebookProvider(activity)) {
            Logger.w2("---BusinessPlatform---game's fb provider is error!");
            return;
        }
        if (!ConfigChecker.checkRequiredConfig(activity)) {
            Logger.w2("---BusinessPlatform---globalsdk_config is error!");
            return;
        }
        if (!ConfigChecker.checkGoogleAppId(activity)) {
            Logger.w2("---BusinessPlatform---google_server.json is error!");
            return;
        }
        // The deep link check's result is ignored, so unlike the four checks above it cannot stop
        // init.
        ConfigChecker.checkDeepLink(activity);

        // 设置全局回调
        SdkSessionState.getInstance()
                .setLoginCallback(new LoginCallbackWrapper(loginCallback));
        // The login callback is stored wrapped in LoginCallbackWrapper, while the logout callback
        // is stored as given; both stay in the session singleton for the rest of the SDK to use.
        SdkSessionState.getInstance()
                .setLogoutCallback(logoutCallback);

        // 保存appsflyerId
        PreferenceUtil.putString(activity, "preference_param_appsflyer_id",
                AdFacade.getInstance().getAppsFlyerUid(activity));

        // Assist init runs last, after the callbacks and the attribution id preference are in
        // place, and it is the only place initCallback is handed on. getDFUniqueIDs later reads
        // that id back from preference_param_appsflyer_id.
        AssistPlatformInit.initAssist(activity, initCallback);
    }

    /**
     * 获取UniqueIDs
     */
    public static Map<String, String> getDFUniqueIDs(Context mContext) {
        // Before init this returns an empty map rather than null, so callers can look keys up
        // without a null check; each lookup then yields null.
        if(!ConfigChecker.checkSdkInitialized(mContext, "getDFUniqueIDs")) return new HashMap<>(1);
        // Capacity 4 matches the four ids put below. The advertising and attribution ids are read
        // from preferences, and the other two are computed by DeviceUtil on each call.
        Map<String, String> map = new HashMap<>(4);
        map.put("ndid", DeviceUtil.getDeviceIdentifier(mContext));
        map.put("adid", PreferenceUtil.getString(mContext, "preference_param_advertising_id"));
        map.put("af_id", PreferenceUtil.getString(mContext, "preference_param_appsflyer_id"));
        map.put("udid", DeviceUtil.getDfgaUdid(mContext));
        return map;
    }

    /**
     * 获取SDK版本号
     */
    public static int getSdkVersionCode(Context mContext) {
        // No init check is done here; the result is whatever AppUtil.getVersionCode reports for
        // this context.
        return AppUtil.getVersionCode(mContext);
    }

    /**
     * 构建语言翻译相关数据,包括服务器请求
     *
     * @param context  当前页面上下文
     * @param text     需要翻译的文字
     * @param translateCallback 翻译结果回调
     */
    public static void translate(Activity context, String text, final IGlobalSdkAPICallback.ITranslateCallback translateCallback) {
        // When the SDK is not initialized this returns without calling translateCallback, so the
        // caller gets no result in that case.
        if(!ConfigChecker.checkSdkInitialized(context, "translateBySdk")) return;
        // An empty language tag in the session means remote config has not been applied yet, so
        // config is fetched before translating; otherwise the fetch is skipped.
        if (TextUtils.isEmpty(SdkSessionState.getInstance().getLanguageTag())) {
            ApiClient.fetchConfig(context, true)
                    .subscribe(new ConfigCallbackSubscriber(context, new ConfigCallbackSubscriber.ConfigCallback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // A config failure is reported as a translation failure carrying the
                            // config error message; the error code is dropped.
                            translateCallback.onFail(errorMessage);
                        }

                        @Override
                        public void onSuccess(GetConfigBean data) {
                            // Config is applied to the session and persisted before
                            // requestTranslation runs, so the translation request sees the freshly
                            // fetched settings.
                            AssistPlatformInit.updateConfig(context,data);
                            AssistPlatformInit.saveConfig(context,data);
                            requestTranslation(context, text, translateCallback);
                        }
                    }));
        } else {
            requestTranslation(context, text, translateCallback);
        }
    }

    /**
     * 打开AIHelp
     *
     * @param activity 游戏当前页面上下文
     */
    public static void openAIHelpElva(Activity activity, String roleId, String roleName, String serverId, IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        // Both help entry points follow the same order: call guard, init check, event record, then
        // open with the session uid.
        if (CallGuard.isBlocked("openAIHelpElva")) return;
        if(!ConfigChecker.checkSdkInitialized(activity, "openAIHelpElva")) return;
        EventRecorder.getInstance().recordOpenElva();
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        // A logged-out session passes an empty uid instead of null, so the help screen still opens
        // without a user.
        AIHelpManager.openChatWithCallback(activity, (userInfo == null) ? "" : userInfo.getUid(), roleId, roleName, serverId, callback);
    }

    /**
     * 请求权限
     *
     * @param activity 游戏当前页面上下文
     */
    public static void requestPermissions(final Activity activity, boolean isAdaptabilityDialog, String[] permissions, LinkedHashMap<String, String> permissionsHintLinkedHashMap,
                                          final IGlobalSdkAPICallback.IPermissionCallback permissionsCallback) {
        // No guard or init check here. The three result lists are forwarded unchanged, and
        // permissionsCallback is called without a null check, so it must be non-null.
        PermissionRequester.request(activity, isAdaptabilityDialog, permissions, permissionsHintLinkedHashMap, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(List<String> grantedList, List<String> deniedList, List<String> neverAskedAgainList) {
                permissionsCallback.onPermissionResult(grantedList,deniedList,neverAskedAgainList);
            }
        });
    }

    /**
     * 打开AIHelp FAQ
     *
     * @param activity 游戏当前页面上下文
     */
    public static void openAIHelpFAQS(Activity activity, String roleId, String roleName, String serverId, IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        // Same sequence as openAIHelpElva, except that a FAQ event is recorded and the FAQ screen
        // is opened.
        if (CallGuard.isBlocked("openAIHelpFAQS")) return;
        if(!ConfigChecker.checkSdkInitialized(activity, "openAIHelpFAQS")) return;
        EventRecorder.getInstance().recordOpenFaqs();
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        AIHelpManager.openFaqWithCallback(activity, ((userInfo == null) ? "" : userInfo.getUid()), roleId, roleName, serverId,callback);
    }

    /**
     * 退出登录
     */
    public static void logout(Context context) {
        // The logout event is recorded even when nobody is logged in; with no session user the
        // method then returns without a request, so LogoutObserver does not run.
        if (CallGuard.isBlocked("logout")) return;
        if(!ConfigChecker.checkSdkInitialized(context, "logout")) return;
        EventRecorder.getInstance().recordLogout();
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        if (userInfo == null) return;
        // The server logout sends the stored token and uid, and what happens after the response is
        // left to LogoutObserver.
        ApiClient.logout(context, userInfo.getToken(), userInfo.getUid(), new LogoutObserver(context));
    }

    /**
     * 获取用户的定位信息
     */
    public static void getUserLocationInfo(Context context, final IGlobalSdkAPICallback.IGetUserLocationInfoCallback getUserLocationInfoCallback) {
        // The cached location is tried first. On a cache failure the IP location is fetched, and
        // if that also fails the result falls back to the system locale's country alone.
        if(!ConfigChecker.checkSdkInitialized(context, "getUserLocationInfo")) return;
        SdkCacheStore.getInstance().loadIpLocation(context, new FileCacheUtil.Callback() {
            @Override
            public void onSuccess(Object o) {
                // The cache hands back an untyped Object that is cast to a String map; a null
                // value becomes an empty map in handleLocation.
                handleLocation((HashMap<String, String>) o);
            }

            @Override
            public void onFail(Throwable t) {
                ApiClient.fetchIpLocation(context, new ApiBaseObserver(context) {
                    @Override
                    protected void onSuccess(Object ipLocationResult) {
                        handleIpLocation((IpLocationResult) ipLocationResult);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // A network failure still reports through onFinish, so the game gets a map
                        // even then; it holds only countryCode, e.g. {countryCode=KR} on a device
                        // whose locale is ko_KR.
                        HashMap<String, String> results = new HashMap<>();
                        results.put("countryCode", LanguageUtil.getSystemLocale().getCountry());
                        getUserLocationInfoCallback.onFinish(results);
                    }

                    @Override
                    protected String setTag() {
                        return context.toString();
                    }

                    protected void handleIpLocation(IpLocationResult ipLocationResult) {
                        // countryCode is set from the system locale after the conversion,
                        // replacing any value the conversion put under that key, and this merged
                        // map is what gets cached.
                        HashMap<String, String> results = ConvertUtil.toLocationMap(ipLocationResult);
                        results.put("countryCode", LanguageUtil.getSystemLocale().getCountry());
                        getUserLocationInfoCallback.onFinish(results);
                        // The game is called back before the map is saved to the cache store.
                        SdkCacheStore.getInstance().saveIpLocation(context, results);
                    }
                });
            }

            void handleLocation(HashMap<String, String> results) {
                // A null cached map is reported as an empty map, so onFinish does not receive null
                // on this path.
                if (results == null) {
                    results = new HashMap<>(1);
                }
                getUserLocationInfoCallback.onFinish(results);
            }
        });
    }

    /**
     * 获取活动列表
     *
     * @param context      游戏当前页面上下文
     * @param roleInfo     角色信息，为null时直接返回
     * @param getActivityListCallback 获取活动列表的返回
     * @param isShowToast 接口是否需要 toast提示
     */
    public static void getActivityList(Context context,
                                       RoleInfo roleInfo,
                                       IGlobalSdkAPICallback.IGetActivityListCallback getActivityListCallback,
                                       boolean isShowToast) {

        // When the role or session user is missing the method only logs and returns;
        // getActivityListCallback is not called, so a caller waiting on it gets nothing.
        if(!ConfigChecker.checkSdkInitialized(context, "getActivityList")) return;
        if (roleInfo == null) {
            Logger.w2("---BusinessPlatform---getActivityList roleInfo is null");
            return;
        }
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        if (userInfo == null) {
            Logger.w2("---BusinessPlatform---getActivityList userInfo is null");
            return;
        }
        // The request carries the session uid and token plus the role's server id, role id, level,
        // vip, offline time and extra params.
        ApiClient.getActivityList(context, userInfo.getUid(), userInfo.getToken(), roleInfo.getServerId(),
                roleInfo.getRoleId(), roleInfo.getLevel(), roleInfo.getVip(), roleInfo.getOfflineTime(),
                roleInfo.getParams(), new ApiBaseObserver(context) {
                    @Override
                    protected void onSuccess(Object activityListBean) {
                        handleActivityList((ActivityListBean) activityListBean);
                    }

                    @Override
                    protected String setTag() {
                        return context.toString();
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // Code -1 shows a localized generic prompt instead of the server message,
                        // and any other code shows msg. The fail callback runs whether or not a
                        // toast was shown.
                        if (isShowToast) {
                            ToastUtil.showToast(code == -1 ?
                                    ResourceUtil.getString(context, "global_lib_warm_prompt_hint") : msg);
                        }
                        getActivityListCallback.onFail(code, msg);
                    }

                    protected void handleActivityList(ActivityListBean activityListBean) {
                        List<ActivityBean> activityBeanList = new ArrayList<>();
                        // A missing bean or activity list is reported as success with an empty
                        // list, not as failure, so onSuccess on this path receives a non-null
                        // list.
                        if (activityListBean == null || activityListBean.getActivities() == null) {
                            getActivityListCallback.onSuccess(activityBeanList);
                            return;
                        }
                        getActivityListCallback.onSuccess(activityListBean.getActivities());
                    }
                });
    }

    /**
     * 分享至其他平台
     *
     * @param context     游戏当前Activity上下文
     * @param shareObj    分享信息的对象
     * @param shareCallback 分享回调，返回是否成功
     */
    public static void shareOtherPlatforms(Context context, ShareObj shareObj, IGlobalSdkAPICallback.IShareCallback shareCallback) {
        // A blocked call, an uninitialized SDK or a failed shareObj precondition each return
        // without calling shareCallback and without recording an event.
        if (CallGuard.isBlocked("shareOtherPlatforms")) return;
        if (!ConfigChecker.checkSdkInitialized(context, "shareOtherPlatforms")) return;
        if (!PreconditionCheck.checkPrecondition(shareObj)) return;
        // The attempt is recorded before sharing, and each outcome records a result under the same
        // channel name with "success", "failed" or "cancel".
        EventRecorder.getInstance().recordShare(ConvertUtil.getShareChannel(shareObj.getSharePlatform()));
        ShareManager.getInstance().share(context, shareObj, new ShareCallback() {
            @Override
            public void onSuccess() {
                // shareCallback is optional: each of the three outcomes checks it for null before
                // calling it, and records its event either way.
                if (shareCallback != null) {
                    shareCallback.onShareSuccess();
                }
                EventRecorder.getInstance().recordShareResult(ConvertUtil.getShareChannel(shareObj.getSharePlatform()), "success");
            }

            @Override
            public void onError(Throwable throwable) {
                // A toast appears only when the failure is an uninstalled-app error and a
                // non-empty hint exists for that platform. The hint is looked up twice, once to
                // test it and once to show it.
                if (throwable instanceof AppUninstallException
                        && !TextUtils.isEmpty(ConvertUtil.getUninstallHint(context, shareObj.getSharePlatform()))) {
                    ToastUtil.showToast(ConvertUtil.getUninstallHint(context, shareObj.getSharePlatform()));
                }
                if (shareCallback != null) {
                    shareCallback.onShareFail();
                }
                EventRecorder.getInstance().recordShareResult(ConvertUtil.getShareChannel(shareObj.getSharePlatform()), "failed");
            }

            @Override
            public void onCancel() {
                if (shareCallback != null) {
                    shareCallback.onShareCancel();
                }
                EventRecorder.getInstance().recordShareResult(ConvertUtil.getShareChannel(shareObj.getSharePlatform()), "cancel");
            }
        });
    }


    /**
     * 获取用户信息,有可能为null,GobalSDK未初始化完成，userInfo为null；用户sdk未登陆成功(或token失效)，userInfo为null
     * 如果有需求更改返回的userInfo，请使用深拷贝
     */
    public static UserInfo getUserInfo(Context activityContext) {
        // The session UserInfo is cloned, and only the clone's type, third type, name and avatar
        // are set below. The method returns null when the SDK is not initialized, no user is
        // logged in, or cloning fails.
        if(!ConfigChecker.checkSdkInitialized(activityContext, "getUserInfo")) return null;
        EventRecorder.getInstance().recordGetUserInfo();
        UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        if (userInfo == null) {
            return null;
        }
        // Either catch leaves resultUserInfo null, which the check below turns into a null return.
        UserInfo resultUserInfo = null;
        try {
            resultUserInfo = (UserInfo) userInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Logger.w2("---BusinessPlatform---getUserInfo cloneNotSupportedException : " + e.getMessage());
        } catch (Exception e) {
            Logger.e("---BusinessPlatform---getUserInfo Exception : ", e);
        }
        if (resultUserInfo == null) {
            return null;
        }
        // Type "0" marks a guest: the type becomes "ge" and the name becomes the localized guest
        // label plus uid, e.g. uid 1234 gives "<label> 1234". Any other type becomes "third" with
        // a provider name from ConvertUtil.
        if (String.valueOf(0).equals(resultUserInfo.getType())) {
            resultUserInfo.setType("ge");
            // A context localized to the game language is built so that the guest label follows
            // the game's language rather than the device's.
            Context localContext = LanguageUtil.applyLocale(activityContext, LanguageUtil.getGameLanguage(activityContext));
            String guestUserName = String.format("%s %s", ResourceUtil.getString(localContext,
                    "global_lib_guest"), resultUserInfo.getUid());
            resultUserInfo.setName(guestUserName);
        } else {
            resultUserInfo.setType("third");
            // The numeric type is read from the session object, not the clone; a type that is not
            // an integer makes Integer.parseInt throw NumberFormatException out of this method.
            resultUserInfo.setThirdType(ConvertUtil.getThirdTypeName(Integer.parseInt(userInfo.getType())));
        }
        // After the branch, a null third type, avatar or name becomes an empty string, so the game
        // gets no null for these three fields.
        resultUserInfo.setThirdType(resultUserInfo.getThirdType() == null ? "" : resultUserInfo.getThirdType());
        resultUserInfo.setAvatar(resultUserInfo.getAvatar() == null ? "" : resultUserInfo.getAvatar());
        resultUserInfo.setName(resultUserInfo.getName() == null ? "" : resultUserInfo.getName());
        List<UserInfo.ThirdUser> thirdUsers = resultUserInfo.getThirdUsers();
        if (thirdUsers != null && !thirdUsers.isEmpty()) {
            // Each linked account's numeric third type string is parsed and replaced by its name
            // from ConvertUtil.getThirdTypeName; a non-integer value throws here as well.
            for (UserInfo.ThirdUser info : thirdUsers) {
                info.setThirdType(ConvertUtil.getThirdTypeName(Integer.parseInt(info.getThirdType())));
            }
        }
        return resultUserInfo;
    }

    /**
     * 设置游戏语言
     *
     * @param context  上下文
     * @param locale 游戏当前语言
     */
    public static void setLanguage(Context context, Locale locale) {
        // Only the preference preference_param_game_set_language is written, holding the code
        // LanguageUtil derives from locale, and an event is recorded.
        if(!ConfigChecker.checkSdkInitialized(context, "setLanguage")) return;
        PreferenceUtil.putString(context, "preference_param_game_set_language", LanguageUtil.getLanguageCode(locale));
        EventRecorder.getInstance().recordSetLanguage();
    }

    /**
     * 获取SDK支持的语言
     */
    public static List<Locale> getLocalLanguages(Context context) {
        if(!ConfigChecker.checkSdkInitialized(context, "getLocalLanguages")) return new ArrayList<>(1);
        EventRecorder.getInstance().recordGetLanguages();
        List<Locale> localeList = new ArrayList<>();
        // Each string from the session's getEventList is parsed as a language code into a Locale.
        // When that list is null the result is an empty list and a warning is logged.
        if (SdkSessionState.getInstance().getEventList() != null) {
            for (String languageCode : SdkSessionState.getInstance().getEventList()) {
                localeList.add(LanguageUtil.parseLocale(languageCode));
            }
        } else {
            Logger.w2("---BusinessPlatform---getLocalLanguages must call after sdk init");
        }
        return localeList;
    }

    /**
     * 调用支付接口
     */
    public static void gameAddCash(Context context, String productId, String gameOrderId, String roleId,
                                   String serverId, String paySuccessUrl, String extraInfo,
                                   IGlobalSdkAPICallback.IPayCallback iPayCallback, boolean isShowToast) {
        // Payment has a call guard but no init check here; the product id is logged and every
        // argument goes to PayAssistPlatform.pay unchanged.
        if (CallGuard.isBlocked("gameAddCash")) return;
        Logger.d("---BusinessPlatform---productId :" + productId);
        PayAssistPlatform.pay(context, productId, gameOrderId, roleId, serverId, paySuccessUrl, extraInfo, iPayCallback,isShowToast);
    }

    /**
     * 获取商品信息
     *
     * @param context     上下文
     * @param productIds     商品ID
     * @param getProductsCallback 回调
     */
    public static void getProductList(Context context, ArrayList<String> productIds,
                                      IGlobalSdkAPICallback.IGetProductsCallback getProductsCallback) {
        if (CallGuard.isBlocked("getProductList")) return;
        if(!ConfigChecker.checkSdkInitialized(context, "getProductList")) return;
        // context is cast to Activity, so any other Context throws ClassCastException; the false
        // flag is passed on to queryProducts as given.
        PayAssistPlatform.queryProducts((Activity) context, productIds, false,getProductsCallback);
    }

    /**
     * 关联角色
     */
    public static void registerSdkPush(final Context context, String roleId, String serverId) {
        // 获取用户信息
        final UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
        // The session user is read before the guard, but a blocked call still returns before any
        // toast or state change. There is no init check, and a logged-out user gets an English
        // toast and no registration.
        if (CallGuard.isBlocked("registerSdkPush")) return;
        if (userInfo == null) {
            ToastUtil.showToast("user not logged in!");
            return;
        }
        // 设置角色信息
        RoleInfo roleInfo = new RoleInfo.Builder()
                .setRoleId(roleId)
                .setServerId(serverId)
                .build();
        // The new RoleInfo carries only the role id and server id, and it replaces the session
        // role before push registration.
        SdkSessionState.getInstance().setRoleInfo(roleInfo);
        NotificationAssistPlatform.registerSdkPush(context, userInfo.getUid(), roleId, serverId, 1);
    }

    /**
     * 请求远程配置成功后，request翻译
     */
    private static void requestTranslation(Activity activity, final String text,IGlobalSdkAPICallback.ITranslateCallback callback) {
        // loadTranslations runs on the io scheduler, while its map or error is delivered on the
        // main thread, where the translate request is then issued.
        Observable.create((ObservableEmitter<Map<String, String>> e) -> loadTranslations(activity, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Map<String, String> translationsMap) {
                        // loadTranslations emits at most one map before completing, so each call
                        // sends at most one translate request.
                        handleTranslations(translationsMap);
                    }

                    void handleTranslations(Map<String, String> translationsMap) {
                        ApiClient.translate(activity, text, new ApiObserver<TranslateBean>() {
                            @Override
                            protected String setTag() {
                                return activity.toString();
                            }

                            @Override
                            protected void onSuccess(TranslateBean translateBean) {
                                Logger.d("---BusinessPlatform---" + translateBean.toString());
                                // Only the first translation's text is returned; a null data
                                // object or an empty translation list reports "unknown error".
                                if (translateBean.getData() != null && !translateBean.getData().getTranslations().isEmpty())
                                    callback.onSuccess(translateBean.getData().getTranslations().get(0).getTranslatedText());
                                else
                                    callback.onFail("unknown error");
                            }

                            @Override
                            protected void onError(String message) {
                                callback.onFail(message);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from loadTranslations, such as a missing stored map, reports
                        // "unknown error", and no translate request is sent.
                        Logger.e("---BusinessPlatform---",e);
                        callback.onFail("unknown error");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     *  加载存储的翻译数据
     */
    private static void loadTranslations(Activity activity, ObservableEmitter<Map<String, String>> emitter) throws Exception {
        // The map held in the session extras is used first. Otherwise it is loaded from the cache
        // store and kept in the session, so later calls skip the load. A null cached map throws,
        // and the error reaches onError in requestTranslation.
        if (SdkSessionState.getInstance().getExtras() != null) {
            emitter.onNext(SdkSessionState.getInstance().getExtras());
        }else {
            Map<String, String> map = SdkCacheStore.getInstance().loadTranslations(activity);
            if (map == null) {
                throw new Exception("translate_language_json_map is null!");
            } else {
                SdkSessionState.getInstance().setExtras(map);
                emitter.onNext(map);
            }
        }
        // onComplete follows the single onNext and is not reached when the exception above is
        // thrown.
        emitter.onComplete();
    }

    public static void getExternalFilesStatus(Activity activity, String key, IGlobalSdkAPICallback.IGetExternalFilesCallback callback) {
        // After the init check an event is recorded, and key and callback go straight to
        // ObbFileManager.checkObbFiles.
        if(!ConfigChecker.checkSdkInitialized(activity, "getExternalFilesStatus")) return;
        EventRecorder.getInstance().recordExternalFiles();
        ObbFileManager.checkObbFiles(activity, key, callback);
    }

    public static void openUrlByGame(Activity activity,ActivityConfig.Builder builder, String url, boolean isBack) {
        if (CallGuard.isBlocked("openUrlByGame")) return;
        if(!ConfigChecker.checkSdkInitialized(activity, "openUrlByGame")) return;
        // 链接中没有 barStyle 时追加 Base64 编码的 barStyle 参数
        if (!url.contains("barStyle") && isBack) {
            // This runs only when isBack is set and the url has no "barStyle" anywhere. The url is
            // parsed and a barStyle query parameter is added whose value is the Base64 of
            // {"barState":"1"}, percent-encoded by the builder. If HttpUrl.parse returns null, the
            // url is opened unchanged.
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl != null)
                url = httpUrl.newBuilder().addQueryParameter("barStyle", Base64.encodeToString("{\"barState\":\"1\"}".getBytes(), Base64.DEFAULT)).toString();
        }
        // The trailing false is passed to openWebView, whereas getActivityDetails passes true for
        // its pages.
        ActivitySdkManager.openWebView(activity,builder, url, false);
    }

    public static void openCommunityByGame(Context context) {
        // Only a logged-in session user is required; otherwise the method logs and returns before
        // the community screen starts. The role is not checked here.
        if(!ConfigChecker.checkSdkInitialized(context, "openCommunityByGame")) return;
        if (SdkSessionState.getInstance().getUserInfo() == null) {
            Logger.w2("---BusinessPlatform---openCommunityByGame : userInfo or roleInfo is null !!");
            return;
        }
        NaverCafeManager.start(context);
    }

    public static void getActivityDetails(final Activity activity, ActivityConfig.Builder builder, RoleInfo roleInfo, ActivityBean activityBean,
                                          final IGlobalSdkAPICallback.IGetActivityDetailCallback getActivityDetailCallback, boolean isShowToReuest) {
        if (CallGuard.isBlocked("getActivityDetails")) return;
        if (!ConfigChecker.checkSdkInitialized(activity, "getActivityDetails")) return;

        // The session autoLogin flag works as a busy flag: while it is set, further calls return
        // at once. It is set before the checks and cleared here on a missing user or role, an
        // empty list, or a missing template url.
        if(SdkSessionState.getInstance().isAutoLogin()){
            return;
        }
        SdkSessionState.getInstance().setAutoLogin(true);
        if (SdkSessionState.getInstance().getUserInfo() == null || roleInfo == null) {
            SdkSessionState.getInstance().setAutoLogin(false);
            Logger.w2("---BusinessPlatform---getActivityDetails : userInfo or roleInfo is null !!");
            return;
        }
        // The session GameInfo is updated in place with the role's fields, so getGameInfo must be
        // non-null at this point.
        GameInfo gameInfo = SdkSessionState.getInstance().getGameInfo();
        gameInfo.setRoleId(roleInfo.getRoleId());
        gameInfo.setLevel(roleInfo.getLevel());
        gameInfo.setServerId(roleInfo.getServerId());
        gameInfo.setVip(roleInfo.getVip());
        gameInfo.setOfflineTime(roleInfo.getOfflineTime());
        if (roleInfo.getParams() != null && roleInfo.getParams().size() > 0) {
            // Non-empty params are turned into a JSON string and parsed by ExtraParamsUtil; a null
            // or empty map leaves the previous extra info in place.
            gameInfo.setExtraJSONInfo(ExtraParamsUtil.parseJson(new JSONObject(roleInfo.getParams()).toString()));
        }
        // The wrapped callback is stored in the session rather than passed along, so the failure
        // path below reads it from there and it stays available after this method returns.
        SdkSessionState.getInstance().setActivityDetailCallback(new ActivityDetailCallbackWrapper(getActivityDetailCallback));
        if (activityBean == null) {
            // Without an activityBean the activity list is fetched first, and isShowToReuest
            // decides whether that fetch shows error toasts.
            getActivityList(activity, roleInfo, new IGlobalSdkAPICallback.IGetActivityListCallback() {
                @Override
                public void onFail(int errorCode, String errorMessage) {
                    if (SdkSessionState.getInstance().getActivityDetailCallback() != null) {
                        SdkSessionState.getInstance().getActivityDetailCallback().onFail(errorCode, errorMessage);
                    }
                }

                @Override
                public void onSuccess(List<ActivityBean> activities) {
                    // An empty list is only logged and the flag cleared; the detail callback is
                    // not called on this path.
                    if (activities == null || activities.size() == 0) {
                        Logger.w2("---BusinessPlatform---getActivityDetails: activities is empty!");
                        SdkSessionState.getInstance().setAutoLogin(false);
                        return;
                    }
                    // Only the first activity in the list is used, and it is opened only if its
                    // template url is non-empty.
                    ActivityBean activityBean = activities.get(0);
                    if (activityBean != null && !TextUtils.isEmpty(activityBean.getTemplateUrl())) {
                        ActivitySdkManager.openWebView(activity, builder, activityBean.getTemplateUrl(), true);
                    } else {
                        Logger.w2("---BusinessPlatform---getActivityDetails: activity is null or templateUrl is null");
                        SdkSessionState.getInstance().setAutoLogin(false);
                    }
                }
            },isShowToReuest);
        } else {
            // A given activityBean is opened directly from its template url, skipping the list
            // request.
            ActivitySdkManager.openWebView(activity, builder, activityBean.getTemplateUrl(), true);
        }
    }
}
