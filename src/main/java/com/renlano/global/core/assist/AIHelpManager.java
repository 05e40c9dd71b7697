/*
 * Opens the ELvaChatServiceSdk chat or FAQ screen for the game and initializes that SDK when it is
 * needed. Each public open call first stores what to show in static pending fields: a flag, the
 * parameters, the language and the callback. If SdkSessionState already reports the SDK as
 * initialized, the screen opens at once. Otherwise a loading dialog appears, the server config is
 * fetched through ApiClient and init starts. The SDK's init callback is reposted to the main
 * looper, where the session is marked initialized, the dialog is dismissed, success is reported
 * and each flagged pending screen is shown.
 */
package com.renlano.global.core.assist;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.ClassUtil;
import com.renlano.global.base.util.DialogUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.ToastUtil;
import com.renlano.global.base.ui.view.LoadingDialog;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.AIHelpConfigBean;
import com.renlano.global.core.bean.GetConfigBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.subscriber.ConfigCallbackSubscriber;
import com.renlano.global.core.utils.DeviceUtil;
import com.renlano.global.core.utils.LanguageUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AIHelpManager {

    /**
     * Callback for the latest open request, replaced by each new open call. It is nulled after its
     * first success or failure notice, so it fires at most once.
     */
    private static IGlobalSdkAPICallback.IOpenAIHelpCallback openCallback;
    /**
     * Held weakly so this static field does not keep the dialog, and through it the activity,
     * reachable. It is null once the dialog has been dismissed.
     */
    private static WeakReference<LoadingDialog> loadingDialogRef;
    /**
     * Set by openChatWithCallback and consumed by showChat, so onElvaInitialized shows the chat
     * only when a chat request is waiting.
     */
    private static volatile boolean pendingShow = false;
    /**
     * FAQ counterpart of pendingShow, set by openFaqWithCallback and consumed by showFaq.
     */
    private static volatile boolean pendingFaq = false;
    // 记录触发Init的 activity 使用的语言，用于Init结束后应用
    private static String pendingLanguage;
    /**
     * Chat arguments built at request time. checkConfigAndInit overwrites its showContactButton
     * from the freshly fetched config before init starts.
     */
    private static ShowParams pendingShowParams;
    /**
     * FAQ map built at request time. Its showContactButtonFlag entry is likewise refreshed after a
     * successful config fetch.
     */
    private static HashMap<String, Object> pendingFaqParams;
    /**
     * Caller extras copied into every chat or FAQ map built after setExtraParams. The builders
     * write their fixed keys afterwards, so those keys win over extras with the same name.
     */
    private static Map<String, String> pendingParams;
    // 是否已开始初始化，防止重复调用
    private static volatile boolean opening = false;

    /**
     * Values that initElva passes to setUserId, setUserName and then init, in that order.
     */
    static class InitParams {
        String appSecret;
        String domain;
        String appId;
        String userId;
        String userName;

        /**
         * Private, so only code inside AIHelpManager can create these.
         */
        private InitParams(String appSecret, String domain, String appId, String userId, String userName) {
            this.appSecret = appSecret;
            this.domain = domain;
            this.appId = appId;
            this.userId = userId;
            this.userName = userName;
        }
    }

    /**
     * Positional arguments for showElva. Every field is null when the object is built empty.
     */
    static class ShowParams {
        String playerName;
        String playerUid;
        String serverId;
        String showContactButton;
        HashMap<String, Object> extraParams;

        private ShowParams() {
        }
    }

    /**
     * AIHelp 尚未初始化时，提前用配置中的参数初始化
     *
     * @param activity
     * @param playerUid
     * @param playerName
     */
    public static void openChat(Activity activity, String playerUid, String playerName) {
        // When the chat SDK class is not on the classpath, this and each other public entry point
        // return without doing anything.
        if (!ClassUtil.isClassAvailable("com.miraro.chatbot.sdk.ELvaChatServiceSdk")) {
            return;
        }
        // API level 28 is Android 9. Older devices skip pre-initialization entirely.
        if (Build.VERSION.SDK_INT < 28) {
            Logger.info("--AIHelperAssistPlatform--PhoneSystemVersion is less android 9.0");
            return;
        }
        AIHelpConfigBean aiHelpConfigBean = SdkSessionState.getInstance().getAiHelpConfig();
        // Pre-initializes only when a cached config exists, no init was started through this path,
        // and the SDK is not yet initialized. Unlike the callback variants, it neither fetches
        // config nor shows anything.
        if (aiHelpConfigBean != null && !opening && !SdkSessionState.getInstance().isInitialized()) {
            opening = true;
            initElva(activity, new InitParams(aiHelpConfigBean.getAppSecret(), aiHelpConfigBean.getDomain(), aiHelpConfigBean.getAppId(), playerUid, playerName));
        }
    }

    /**
     * 打开 AIHelp 会话，未初始化时先拉取配置并初始化，初始化完成后再展示
     *
     * @param activity
     * @param playerUid
     * @param roleId
     * @param playerName
     * @param serverId
     * @param callback
     */
    public static void openChatWithCallback(Activity activity, String playerUid, String roleId, String playerName, String serverId, IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        if (!ClassUtil.isClassAvailable("com.miraro.chatbot.sdk.ELvaChatServiceSdk")) {
            return;
        }
        // Pending state is written before the initialized check, so showChat serves both the
        // immediate and the deferred case.
        pendingShow = true;
        // The language is captured from the calling activity now and applied once, just before the
        // screen is shown.
        pendingLanguage = LanguageUtil.getLanguageCode(LanguageUtil.getGameLanguage(activity));
        openCallback = callback;
        pendingShowParams = new ShowParams();
        pendingShowParams.playerName = playerName;
        pendingShowParams.playerUid = playerUid;
        pendingShowParams.serverId = serverId;
        // showContactButton is taken from the cached config when there is one. A null here is
        // replaced after a successful config fetch.
        pendingShowParams.showContactButton = SdkSessionState.getInstance().getAiHelpConfig() == null ? null : SdkSessionState.getInstance().getAiHelpConfig().getShowVip();
        pendingShowParams.extraParams = buildBaseParams(activity, roleId);

        // 如果已经初始化过,立刻执行并返回
        if (SdkSessionState.getInstance().isInitialized()) {
            // Success is reported before the screen opens, and the callback is then cleared.
            notifyOpenSuccess();
            showChat(pendingShowParams);
        } else {
            // Any earlier dialog is dismissed first, so only one loading dialog is tracked at a
            // time.
            dismissLoading();
            loadingDialogRef = new WeakReference<>(DialogUtils.showLoading(activity));
            // Init needs appId, appSecret and domain, so the config is requested again through
            // ApiClient before initElva runs.
            checkConfigAndInit(activity, playerUid, playerName);
        }
    }

    @MainThread
    private static void showChat(@NonNull ShowParams params) {
        // The flag makes the show a one-shot: a repeated call, such as the one from
        // onElvaInitialized, does nothing once the request has been served.
        if (pendingShow) {
            pendingShow = false;
            applyLanguage();
            ELvaChatServiceSdk.showElva(params.playerName, params.playerUid, params.serverId, params.showContactButton, params.extraParams);
        }
    }

    @MainThread
    private static void showFaq(@NonNull HashMap<String, Object> params) {
        // Same one-shot rule as showChat, guarded by pendingFaq.
        if (pendingFaq) {
            pendingFaq = false;
            applyLanguage();
            ELvaChatServiceSdk.showFAQs(params);
        }
    }


    public static void setExtraParams(Map<String, String> params) {
        if (!ClassUtil.isClassAvailable("com.miraro.chatbot.sdk.ELvaChatServiceSdk")) {
            return;
        }
        // Stored by reference, not copied. It is read only when the next chat or FAQ map is built.
        pendingParams = params;
    }

    private static void initElva(Activity activity, @NonNull InitParams initParams) {
        // Registering the callback before init ensures postInit is in place when init reports
        // completion.
        ELvaChatServiceSdk.setOnInitializedCallback(AIHelpManager::postInit);
        ELvaChatServiceSdk.setUserId(initParams.userId);
        ELvaChatServiceSdk.setUserName(initParams.userName);
        ELvaChatServiceSdk.init(activity, initParams.appSecret, initParams.domain, initParams.appId);
    }

    private static void checkConfigAndInit(Activity activity, String userId, String userName) {
        if (!ClassUtil.isClassAvailable("com.miraro.chatbot.sdk.ELvaChatServiceSdk")) {
            return;
        }
        ApiClient.getConfig(activity, false).subscribe(new ConfigCallbackSubscriber(activity, new ConfigCallbackSubscriber.ConfigCallback() {
            @Override
            public void onError(int errorCode, String message) {
                // Error code -1 also shows a localized "not configured" toast. Every error
                // dismisses the dialog and reports failure.
                if (errorCode == -1) {
                    Context updateContext = LanguageUtil.applyLocale(activity, LanguageUtil.getGameLanguage(activity));
                    ToastUtil.show(ResourceUtil.getString(updateContext, "global_lib_service_not_config"));
                }
                dismissLoading();
                notifyOpenFail();
            }

            @Override
            public void onSuccess(GetConfigBean config) {
                // The fetched config is applied and saved before the AIHelp settings are read back
                // from SdkSessionState.
                AssistPlatformInit.updateConfig(activity, config);
                AssistPlatformInit.saveConfig(activity, config);
                AIHelpConfigBean aiHelpConfig = SdkSessionState.getInstance().getAiHelpConfig();
                // Init needs a non-empty appId, appSecret and domain. If any is missing, the
                // request ends with failure and the same toast as error code -1.
                if (aiHelpConfig != null && !TextUtils.isEmpty(aiHelpConfig.getAppId()) && !TextUtils.isEmpty(aiHelpConfig.getAppSecret()) && !TextUtils.isEmpty(aiHelpConfig.getDomain())) {
                    // Pending requests pick up showVip from the fresh config, replacing the
                    // possibly null value read at request time.
                    if (pendingShowParams != null) pendingShowParams.showContactButton = aiHelpConfig.getShowVip();
                    if (pendingFaqParams != null) pendingFaqParams.put("showContactButtonFlag", aiHelpConfig.getShowVip());
                    initElva(activity, new InitParams(aiHelpConfig.getAppSecret(), aiHelpConfig.getDomain(), aiHelpConfig.getAppId(), userId, userName));
                } else {
                    dismissLoading();
                    notifyOpenFail();
                    Context updateContext = LanguageUtil.applyLocale(activity, LanguageUtil.getGameLanguage(activity));
                    ToastUtil.show(ResourceUtil.getString(updateContext, "global_lib_service_not_config"));
                }
            }
        }));
    }

    /**
     * FAQ counterpart of openChatWithCallback, with the same pending-state and init flow. The
     * player fields go into one map that is handed to showFAQs.
     */
    public static void openFaqWithCallback(Activity activity, String playerUid, String roleId, String playerName, String serverId, IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        if (!ClassUtil.isClassAvailable("com.miraro.chatbot.sdk.ELvaChatServiceSdk")) {
            return;
        }
        pendingFaq = true;
        pendingLanguage = LanguageUtil.getLanguageCode(LanguageUtil.getGameLanguage(activity));
        openCallback = callback;
        pendingFaqParams = buildFaqParams(activity, playerUid, playerName, roleId, serverId);
        // Reads the same initialized flag as the chat path, so an SDK initialized for chat serves
        // the FAQ at once.
        if (SdkSessionState.getInstance().isInitialized()) {
            notifyOpenSuccess();
            showFaq(pendingFaqParams);
        } else {
            dismissLoading();
            loadingDialogRef = new WeakReference<>(DialogUtils.showLoading(activity));
            checkConfigAndInit(activity, playerUid, playerName);
        }
    }

    // --------------------------- 内部工具方法 ---------------------------

    private static HashMap<String, Object> buildFaqParams(Context context, String playerUid, String playerName, String roleId, String serverId) {
        // Caller extras go in first, so the fixed keys below overwrite any extra with the same
        // name. For example, an extra "serverId" is replaced by the serverId argument.
        HashMap<String, Object> faqMap = new HashMap<>();
        if (pendingParams != null) {
            faqMap.putAll(pendingParams);
        }
        faqMap.put("showContactButtonFlag", SdkSessionState.getInstance().getAiHelpConfig() == null ? null : SdkSessionState.getInstance().getAiHelpConfig().getShowVip());
        faqMap.put("playerUid", playerUid);
        faqMap.put("playerName", playerName);
        faqMap.put("serverId", serverId);
        faqMap.put("sdkVersion", "2.2.1");
        faqMap.put("versionCode", DeviceUtil.getAppVersionCode(context));
        faqMap.put("roleId", roleId);
        faqMap.put("ndid", DeviceUtil.getDeviceIdentifier(context));
        faqMap.put("udid", DeviceUtil.getDfgaUdid(context));
        Logger.debug("--AIHelperAssistPlatform-- faq : " + faqMap.toString());
        return faqMap;
    }

    private static HashMap<String, Object> buildBaseParams(Context context, String roleId) {
        // Player name, uid and server go to showElva as separate arguments, so only the role and
        // device identifiers are added to this map.
        HashMap<String, Object> elvaMap = new HashMap<>();
        if (pendingParams != null) {
            elvaMap.putAll(pendingParams);
        }
        elvaMap.put("sdkVersion", "2.2.1");
        elvaMap.put("versionCode", DeviceUtil.getAppVersionCode(context));
        elvaMap.put("roleId", roleId);
        elvaMap.put("ndid", DeviceUtil.getDeviceIdentifier(context));
        elvaMap.put("udid", DeviceUtil.getDfgaUdid(context));
        Logger.debug("--AIHelperAssistPlatform-- elva : " + elvaMap.toString());
        return elvaMap;
    }

    private static ShowParams getPendingShowParams() {
        // Gives showChat a non-null argument when no chat was requested. showChat then returns at
        // once because pendingShow is false.
        return pendingShowParams == null ? new ShowParams() : pendingShowParams;
    }

    private static void applyLanguage() {
        if (pendingLanguage != null) {
            // The stored code is converted to the tag form passed to setSDKLanguage. It is cleared
            // after use, so a later show without a new request keeps the SDK's current language.
            String aiHelpLanguage = LanguageUtil.normalizeLanguageTag(pendingLanguage);
            Logger.debug("--AIHelperAssistPlatform--set AIHelp language (sdk type): " + pendingLanguage);
            Logger.debug("--AIHelperAssistPlatform--set AIHelp language (AIHelp type): " + aiHelpLanguage);
            ELvaChatServiceSdk.setSDKLanguage(aiHelpLanguage);
            pendingLanguage = null;
        }
    }

    private static void dismissLoading() {
        // Does nothing when no dialog is tracked or when the weak reference has already been
        // cleared.
        if (loadingDialogRef != null && loadingDialogRef.get() != null) {
            DialogUtils.dismissLoading(loadingDialogRef.get());
            loadingDialogRef = null;
        }
    }

    private static void notifyOpenSuccess() {
        // Nulling the callback after the call gives one notification per request, whichever of
        // success or failure comes first.
        if (openCallback != null) {
            openCallback.onOpenSuccess();
            openCallback = null;
        }
    }

    private static void notifyOpenFail() {
        if (openCallback != null) {
            openCallback.onOpenFail();
            openCallback = null;
        }
    }

    private static void postInit() {
        // Reposting to the main looper satisfies the @MainThread rule of showChat and showFaq,
        // whatever thread the SDK calls back on.
        new Handler(Looper.getMainLooper()).post(AIHelpManager::onElvaInitialized);
    }

    private static void onElvaInitialized() {
        // Marking the session initialized first lets later open calls skip the config fetch and
        // init.
        SdkSessionState.getInstance().setInitialized(true);
        dismissLoading();
        notifyOpenSuccess();
        // 依次处理初始化前挂起的会话和 FAQ 请求，未挂起的会被各自的标记跳过
        showChat(getPendingShowParams());
        showFaq(pendingFaqParams);
        Logger.info("--AIHelperAssistPlatform--AIHelp init success");
    }
}
