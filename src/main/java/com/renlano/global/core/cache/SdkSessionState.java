/*
 * Holds the in-memory state of the current SDK session. This covers the logged-in user and role,
 * the login type, game and third-party info, privacy flags, the AIHelp config, and the callbacks
 * and listeners that UI flows register and later look up. Most fields are plain storage behind
 * getters and setters and are never persisted, so values last only for the process or until reset
 * drops the instance. Callers should call getInstance each time rather than keep the object,
 * because reset makes the next call build a fresh, empty one.
 */
package com.renlano.global.core.cache;

import androidx.annotation.NonNull;

import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.AIHelpConfigBean;
import com.renlano.global.core.bean.GameInfo;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.PrivacyContentBean;
import com.renlano.global.core.bean.PrivacyStateBean;
import com.renlano.global.core.bean.RoleInfo;
import com.renlano.global.core.bean.ThirdInfo;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.core.moudle.deeplink.DeepLinkEvent;
import com.renlano.global.core.ui.ActivityMigrationCodeLogin;
import com.renlano.global.core.ui.FragmentLegalTerms;
import com.renlano.global.core.ui.FragmentPhone;
import com.renlano.global.core.utils.ConvertUtil;

import java.util.List;
import java.util.Map;

/**
 * SDK 运行时会话级内存状态。
 * </p>
 * <b>边界说明</b>：本类与 {@link SdkCacheStore} 职责互补——
 * <ul>
 *   <li>{@link SdkCacheStore} 负责磁盘/资产读写（国家码、配置等）</li>
 *   <li>本类负责当前运行会话的内存状态（当前用户、回调引用、游戏信息等）</li>
 * </ul>
 * </p>
 * 单例模式，使用 double-check 保证线程安全。
 */
public class SdkSessionState {
    /**
     * volatile so the double-checked getInstance never publishes a partly constructed object to
     * another thread.
     */
    private static volatile SdkSessionState instance;

    // --- 用户信息 ---
    private UserInfo userInfo;
    private RoleInfo roleInfo;
    private String uid;
    /**
     * sessionId and thirdToken start as empty strings, not null, until they are set.
     */
    private String sessionId = "";
    private String thirdToken = "";
    /**
     * Login type code written only by updateLoginType, taking the values 0, 1 or 2.
     */
    private int loginType = 0;
    private String serverId;

    // --- 游戏信息 ---
    private GameInfo gameInfo;
    private ThirdInfo thirdInfo;
    private Map<String, String> extras;
    private List<String> eventList;
    private List<Integer> idList;

    // --- 功能状态 ---
    private int timeoutSeconds = 5; // 秒，getTimeoutMillis() 换算为毫秒
    private String languageTag;
    /** AIHelp SDK 是否已初始化 */
    private boolean initialized = false;
    private boolean guestMode = false;
    private boolean autoLogin = false;
    private boolean migrationMode = false;

    // --- 隐私 ---
    private PrivacyContentBean privacyContent;
    private PrivacyStateBean privacyState;
    private boolean privacyAgreed = false;
    private String privacyVersion;

    // --- AI Help ---
    private AIHelpConfigBean aiHelpConfig;

    // --- 其他 ---
    private String phoneNumber;
    private String countryCode;

    private String channel;

    // --- 回调引用 ---
    private IGlobalSdkAPICallback.ILoginCallback loginCallback;
    /**
     * Callback references are held strongly until replaced. Of the reference fields, only
     * phoneResultListener and userInfo have clear methods.
     */
    private IGlobalSdkAPICallback.ILogoutCallback logoutCallback;
    private IGlobalSdkAPICallback.IPayCallback payCallback;
    private IGlobalSdkAPICallback.IGetActivityDetailCallback activityDetailCallback;
    private FragmentPhone.PhoneResultListener phoneResultListener;
    private FragmentLegalTerms.LegalTermsCallback legalTermsCallback;
    private ActivityMigrationCodeLogin.MCodeLoginListener mcodeLoginListener;
    private DeepLinkEvent moduleHandler;

    private SdkSessionState() {
    }

    public static SdkSessionState getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (SdkSessionState.class) {
                if (instance == null) {
                    instance = new SdkSessionState();
                }
            }
        }
        return instance;
    }

    // --------------------------------------------------------------------
    // Accessors
    // --------------------------------------------------------------------

    public PrivacyContentBean getPrivacyContent() {
        return privacyContent;
    }

    @NonNull
    public GameInfo getGameInfo() {
        // Created on first read, so callers never get null, and changes made through the returned
        // object stay with this session.
        if (gameInfo == null) {
            gameInfo = new GameInfo();
        }
        return gameInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public String getServerId() {
        return serverId;
    }

    public int getTimeoutMillis() {
        // Converts seconds to milliseconds. For example, the default of 5 gives 5000.
        return timeoutSeconds * 1000;
    }

    public boolean isGuestMode() {
        return guestMode;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public ActivityMigrationCodeLogin.MCodeLoginListener getMcodeLoginListener() {
        return mcodeLoginListener;
    }

    public DeepLinkEvent getModuleHandler() {
        return moduleHandler;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public boolean isMigrationMode() {
        return migrationMode;
    }

    // --------------------------------------------------------------------
    // Setters — mutating state
    // --------------------------------------------------------------------

    public void setTimeoutSeconds(int timeout) {
        // Stored in seconds; getTimeoutMillis does the conversion.
        this.timeoutSeconds = timeout;
    }

    public void updateLoginType(int loginWay, int thirdChannel) {
        // Maps (loginWay, thirdChannel) to loginType: (0, any) gives 0, (1, 0) gives 1 and (1, 1)
        // gives 2. Any other pair leaves the previous value, so (1, 5) or (2, 0) changes nothing.
        if (loginWay == 0) {
            loginType = 0;
        } else if (loginWay == 1) {
            if (thirdChannel == 0) {
                loginType = 1;
            } else if (thirdChannel == 1) {
                loginType = 2;
            }
        }
    }

    public void setActivityDetailCallback(IGlobalSdkAPICallback.IGetActivityDetailCallback activityDetailCallback) {
        this.activityDetailCallback = activityDetailCallback;
    }

    public void setLoginCallback(IGlobalSdkAPICallback.ILoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setLogoutCallback(IGlobalSdkAPICallback.ILogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public void setPayCallback(IGlobalSdkAPICallback.IPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    /**
     * Read by AIHelpManager for the init credentials and the showVip flag. Null means no AIHelp
     * config has been set.
     */
    public void setAiHelpConfig(AIHelpConfigBean aiHelpConfig) {
        this.aiHelpConfig = aiHelpConfig;
    }

    public void setLoginBean(LoginBean loginBean) {
        // Builds a new UserInfo on each call instead of updating the old one, so anyone still
        // holding the previous object sees no change. loginBean is dereferenced at once and must
        // not be null.
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(loginBean.getUid());
        userInfo.setToken(loginBean.getToken());
        userInfo.setName(loginBean.getUsername());
        userInfo.setAvatar(loginBean.getAvatar());
        // The numeric login type is stored in its string form, and the third-party users are
        // stored as JSON through ConvertUtil.
        userInfo.setType(String.valueOf(loginBean.getLoginType()));
        userInfo.setInheritCode(loginBean.getInheritCode());
        userInfo.setThirdUsers(ConvertUtil.toJson(loginBean.getThirdUsers()));
        this.userInfo = userInfo;
    }

    public void setPrivacyContent(PrivacyContentBean privacyContent) {
        this.privacyContent = privacyContent;
    }

    public void setPrivacyState(PrivacyStateBean privacyState) {
        this.privacyState = privacyState;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void setThirdInfo(ThirdInfo thirdInfo) {
        this.thirdInfo = thirdInfo;
    }

    public void setModuleHandler(DeepLinkEvent moduleHandler) {
        this.moduleHandler = moduleHandler;
    }

    public void setMcodeLoginListener(ActivityMigrationCodeLogin.MCodeLoginListener mcodeLoginListener) {
        this.mcodeLoginListener = mcodeLoginListener;
    }

    public void setLegalTermsCallback(FragmentLegalTerms.LegalTermsCallback legalTermsCallback) {
        this.legalTermsCallback = legalTermsCallback;
    }

    public void setPhoneResultListener(FragmentPhone.PhoneResultListener phoneResultListener) {
        this.phoneResultListener = phoneResultListener;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    // --------------------------------------------------------------------
    // Phone
    // --------------------------------------------------------------------

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    // --------------------------------------------------------------------
    // Event / tracking lists
    // --------------------------------------------------------------------

    public List<String> getEventList() {
        return eventList;
    }

    public List<Integer> getIdList() {
        return idList;
    }

    public void setEventList(List<String> eventList) {
        // Lists and maps are stored by reference, so later changes made by the caller show up
        // here.
        this.eventList = eventList;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * Set by AIHelpManager once the chat SDK reports init. AIHelpManager reads it to choose
     * between showing at once and fetching the config first.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setIdList(List<Integer> idList) {
        this.idList = idList;
    }

    public void setPrivacyAgreed(boolean privacyAgreed) {
        this.privacyAgreed = privacyAgreed;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setGuestMode(boolean guestMode) {
        this.guestMode = guestMode;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setPrivacyVersion(String privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public String getPrivacyVersion() {
        return privacyVersion;
    }

    public PrivacyStateBean getPrivacyState() {
        return privacyState;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getChannel() {
        return channel;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public int getLoginType() {
        return loginType;
    }

    public IGlobalSdkAPICallback.ILoginCallback getLoginCallback() {
        return loginCallback;
    }

    public IGlobalSdkAPICallback.ILogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public IGlobalSdkAPICallback.IGetActivityDetailCallback getActivityDetailCallback() {
        return activityDetailCallback;
    }

    public IGlobalSdkAPICallback.IPayCallback getPayCallback() {
        return payCallback;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    public AIHelpConfigBean getAiHelpConfig() {
        return aiHelpConfig;
    }

    public FragmentLegalTerms.LegalTermsCallback getLegalTermsCallback() {
        return legalTermsCallback;
    }

    public FragmentPhone.PhoneResultListener getPhoneResultListener() {
        return phoneResultListener;
    }

    public void setMigrationMode(boolean migrationMode) {
        this.migrationMode = migrationMode;
    }

    /**
     * 清除手机弹框回调
     */
    public void clearPhoneResultListener() {
        this.phoneResultListener = null;
    }

    public void clearUserInfo() {
        // After this, setInheritCode does nothing until setLoginBean runs again.
        this.userInfo = null;
    }

    /**
     * 更新当前用户信息中的 inheritCode，无用户信息时忽略。
     */
    public void setInheritCode(String inheritCode) {
        if (userInfo != null) {
            userInfo.setInheritCode(inheritCode);
        }
    }

    /**
     * 重置单例，下次 getInstance() 时重新创建
     */
    public void reset() {
        // Only the static reference is cleared. Code still holding the old object keeps using it,
        // and the next getInstance builds a new one with every default restored, including
        // initialized false.
        instance = null;
    }
}
