/*
 * Connects the game's generic channel interface to the global platform SDK: it forwards activity
 * lifecycle calls, starts login, logout, account switch and payment, and reports results to
 * DPSCallBackListener objects through handleOnSuccess and handleOnFailure. initChannel reads
 * anyBaseUrl, isApi and isDebug; onAppCreate starts the SDK and a background advertising-ID
 * lookup; init registers the single set of login and logout callbacks that later serve login,
 * switchAccount and logout. A successful SDK login saves the user to preferences, posts the
 * credentials to the backend login endpoint, and passes the returned uid and token to the account
 * listener. The latest login or switch call sets the shared mChannelAccountListener and
 * mOauthType, and these decide who receives each result and which error codes it carries.
 */
package soltetec.anysdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.renlano.gateway.core.bean.Product;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.core.GlobalSDKGamePlatform;
import com.renlano.global.core.GlobalSDKUIPlatform;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.application.GlobalSdk;
import com.renlano.global.core.bean.ActivityBean;
import com.renlano.global.core.bean.DeviceToken;
import com.renlano.global.core.bean.RoleInfo;
import com.renlano.global.core.bean.UserInfo;
import com.renlano.global.share.factory.ShareObj;

import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.common.base.cache.SharePreferencesCache;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.base.utils.ContextUtils;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.base.utils.ObjectUtils;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;
import soltetec.anysdk.common.net.request.BaseRequestCallback;
import soltetec.anysdk.common.net.request.VolleyRequestManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play渠道主体类
 *
 */


public class TortaTixSDK extends Channel {
    private final String TAG = getClass().getSimpleName();
    /**
     * Created in init, so it is null before init. saveAccountInfo clears it and stores the uid on
     * every successful login.
     */
    private SharePreferencesCache mShareCache;
    /**
     * Comes from the "anyBaseUrl" parameter in initChannel. getToken appends "/any/login/"
     * directly, so a value ending in '/' produces a double slash.
     */
    private String anyBaseUrl;
    /**
     * Holds the list from the latest successful getActivityList. getActivityDetails indexes it by
     * "position", so it stays null until that first success.
     */
    List<ActivityBean> activityBeanlist;
    /**
     * Set by init and again by payInit. Most SDK calls use this activity rather than the activity
     * passed to them, so the latest of those two calls decides which one they use.
     */
    private Activity mActivity;
    /**
     * Chooses how login works: true signs in silently from stored device tokens, false opens the
     * SDK login view. initChannel sets it, and a successful logout resets it to false.
     */
    private boolean isApi;
    private Application mApplication;
    private boolean isDebug;
    /**
     * Advertising ID filled in by GetGAIDTask. It stays "" until the task finishes, and also when
     * ad tracking is limited or the lookup fails.
     */
    String GAID = "";
    /**
     * The first device token from the most recent successful getDeviceTokens call, used for a
     * silent login.
     */
    private DeviceToken deviceToken;
    /**
     * 100 after login and 101 after switchAccount. The login callbacks read it when they fire, so
     * cancel maps to 1502 or 1504 and failure maps to 1501 or 1503.
     */
    private int mOauthType = 100;
    /**
     * Channel回调引用
     */
    private DPSCallBackListener mChannelAccountListener = null;
    /**
     * Listener passed to init. payInit sends product query results here and skips sending them
     * while it is null.
     */
    private DPSCallBackListener mGlobalListener = null;
    private DPSCallBackListener mPayListener = null;

    /**
     * Builds the channel ID from the "CHANNEL" meta-data entry. For example, "gp" gives
     * "tortatixGlobal_android_gp", and a missing entry gives "tortatixGlobal_android". If the package
     * lookup fails, it returns the base ID without a suffix.
     */
    public static String getChildChannelID(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            android.content.pm.PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "tortatixGlobal_android";
        }
        String channel = "tortatixGlobal_android";
        String children = appInfo.metaData.getString("CHANNEL");
        if (children == null) {
            children = "";
        } else {
            children = "_" + children;
        }
        return channel + children;
    }

    /**
     * Silent login for API mode. It tries the first stored device token, then the uid, token and
     * type saved by saveUserInfo, and finally a guest login. The outcome comes back through the
     * ILoginCallback registered in init, not through this method.
     */
    private void getDeviceTokens() {
        GlobalSDKGamePlatform.getInstance().getDeviceTokens(mActivity, new IGlobalSdkAPICallback.IGetDeviceTokenCallback() {
            @Override
            public void onDisagreePrivacy() {
                LogUtils.i(TAG, "getDeviceTokens Fail, because is disagree privacy");
            }

            @Override
            public void onGetFail() {
                LogUtils.i(TAG, "getDeviceTokens Fail");
            }

            @Override
            public void onGetSuccess(List<DeviceToken> tokens) {
                SharedPreferences userInfoPreferences = mActivity.getSharedPreferences("userInfo", mActivity.MODE_PRIVATE);
                LogUtils.d(TAG, "get user info from SP" + userInfoPreferences.toString());
                String userId = userInfoPreferences.getString("userId", "");

                // With no device tokens, the "userInfo" preferences from an earlier login decide
                // the path. For example, on a first install with empty preferences userId is "",
                // so a guest login runs.
                if (tokens.isEmpty()){
                    if(TextUtils.isEmpty(userId)){
                        GlobalSDKGamePlatform.getInstance().guestLoginByGame(mActivity);
                    }else {
                        String tokenvalue = userInfoPreferences.getString("token", "");
                        String typevalue = userInfoPreferences.getString("type", "");
                        GlobalSDKGamePlatform.getInstance().loginByGame(mActivity, userId, tokenvalue, typevalue);
                    }
                } else {
                    // Only the first token is used, and any further tokens are ignored.
                    deviceToken = tokens.get(0);
                    GlobalSDKGamePlatform.getInstance().loginByGame(mActivity,
                            deviceToken.getUid(), deviceToken.getToken(), deviceToken.getType());
                }
            }
        });
    }

    /**
     * Returns the raw "CHANNEL" meta-data value, such as "gp" for "gp", or "android" when the
     * entry is absent or the package lookup fails. saveAccountInfo sends this value as "mediaid".
     */
    public static String getFlexionChannel(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            android.content.pm.PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "android";
        }
        String channel = appInfo.metaData.getString("CHANNEL");
        if (channel == null) {
            channel = "android";
        }

        return channel;
    }

    private Date getNetTime() {
        Date date;
        try {
            URL url = new URL("http://www.ntsc.ac.cn");
            URLConnection uc = url.openConnection();
            uc.setReadTimeout(5000);
            uc.setConnectTimeout(5000);
            uc.connect();
            long ld = uc.getDate();
            date = new Date(ld);
        } catch (Exception e) {
            date = new Date();
        }
        return date;
    }

    private Date getStringDateShort() {
        Date currentTime = new Date();
        return currentTime;
    }

    /**
     * 获取总内存大小
     *
     * @param context 上下文
     * @return 总内存大小
     **/
    public static long getTotalMemorySize(Context context) {
        final String dir = "/proc/meminfo";
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir))));
            // Only the first line is read, which in /proc/meminfo is the MemTotal line given in
            // kB. For example, "MemTotal:  3882344 kB" gives " 3882344 " between ':' and 'k',
            // which becomes 3882344 * 1024 = 3975491584 bytes.
            String memoryLine = br.readLine();
            // 取 ':' 与 'k' 之间的数值（单位 kB）
            String subMemoryLine = memoryLine.substring(memoryLine.indexOf(':') + 1, memoryLine.indexOf('k'));
            return Long.parseLong(subMemoryLine.trim()) * 1024L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any read or parse error ends up here, so callers get 0 instead of an exception.
        return 0;
    }

    /**
     * [登录成功后，保存玩家信息]
     */
    private void saveAccountInfo(String uid, String token, int oauthType) {
        LogUtils.i(TAG, "token received: " + !TextUtils.isEmpty(token));
        // Clearing first means the cache holds only the latest uid and no values from an earlier
        // account.
        mShareCache.clear();
        mShareCache.putString("uid", uid);
        HashMap<String, Object> outParams = null;
        outParams = new HashMap<String, Object>();
        //用来判断第三方登录类型
        outParams.put("PARAMS_OAUTH_TYPE", oauthType);
        outParams.put("username", uid);
        outParams.put("uid", uid);
        outParams.put("token", token);
        // Device details travel as one JSON string under "extension_info". GADId is whatever GAID
        // holds right now, so a login that finishes before GetGAIDTask sends "".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memorySize", getTotalMemorySize(mActivity));
            jsonObject.put("localLanguage", Locale.getDefault().getLanguage());
            jsonObject.put("UniquePsuedoId", ContextUtils.getUniquePsuedoID());
            jsonObject.put("mediaid", getFlexionChannel(mActivity));
            jsonObject.put("GADId", getDeviceID());
            jsonObject.put("AndroidId", ContextUtils.getAndroidID(mActivity));
            jsonObject.put("MAC", ContextUtils.getLocalMacAddress(mActivity));
            jsonObject.put("udId", GlobalSDKUIPlatform.getInstance().getDFUniqueIDs(mActivity).get("udid"));
        } catch (JSONException e) {
            // A failing put leaves the object partly filled, but the account listener is still
            // notified with it.
            e.printStackTrace();
        }
        outParams.put("extension_info", jsonObject.toString());
        LogUtils.d(TAG, "outParams is " + outParams.keySet().toString());
        // Goes to the listener from the latest login or switchAccount, with PARAMS_OAUTH_TYPE 100
        // or 101 taken from the oauthType passed in.
        handleOnSuccess(mChannelAccountListener, outParams);
    }

    /**
     * Stores the SDK's current uid, token and type in the "userInfo" preferences. getDeviceTokens
     * reads them back when no device token exists. apply() writes asynchronously, so a read right
     * after this call may not see the values on disk yet.
     */
    private void saveUserInfo(){
        SharedPreferences.Editor edit = mActivity.getSharedPreferences("userInfo", mActivity.MODE_PRIVATE).edit();
        UserInfo userInfo = GlobalSDKGamePlatform.getInstance().getUserInfo(mActivity);
        edit.putString("userId", userInfo.getUid());
        edit.putString("token", userInfo.getToken());
        edit.putString("type", userInfo.getType());
        edit.apply();
    }

    /**
     * Empty: the listener is not called.
     */
    @Override
    public void checkRealNameAuth(Activity activity, DPSCallBackListener mapListener) {

    }

    @Override
    public void exit(Activity activity, DPSCallBackListener listener) {
        // Reports failure code 1007 to the listener, telling the caller that this channel offers
        // no exit dialog.
        handleOnFailure(listener, 1007, "no exit dialog");
    }

    /**
     * Builds a RoleInfo from mapParams and opens the details of the activity at "position" in
     * activityBeanlist. A successful getActivityList must come first, and the position must be an
     * Integer within that list. All three callbacks are empty, so the listener is not notified.
     */
    public void getActivityDetails(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RoleInfo roleInfo = new RoleInfo.Builder()
                        .setRoleId(mapParams.getString("roleID"))
                        .setServerId(mapParams.getString("serverID"))
                        .setLevel(mapParams.getString("level"))
                        .setVip(mapParams.getString("vip"))
                        .setOfflineTime(mapParams.getString("offlineTime"))
                        .setParams((HashMap) mapParams.get("params"))
                        .build();

                // The (Integer) cast requires "position" to be stored as an Integer; a Long or a
                // String throws ClassCastException on the UI thread.
                GlobalSDKUIPlatform.getInstance().getActivityDetails(mActivity, roleInfo, activityBeanlist.get((Integer) mapParams.get("position")), new IGlobalSdkAPICallback.IGetActivityDetailCallback() {
                    @Override
                    public void onFail(int code, String msg) {

                    }

                    @Override
                    public void onJsAction(String data) {

                    }

                    @Override
                    public void onWebClose() {

                    }
                });
            }
        });

    }

    /**
     * Uses the same RoleInfo fields as getActivityDetails, taken from the same mapParams keys.
     */
    public void getActivityList(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RoleInfo roleInfo = new RoleInfo.Builder()
                        .setRoleId(mapParams.getString("roleID"))
                        .setServerId(mapParams.getString("serverID"))
                        .setLevel(mapParams.getString("level"))
                        .setVip(mapParams.getString("vip"))
                        .setOfflineTime(mapParams.getString("offlineTime"))
                        .setParams((HashMap) mapParams.get("params"))
                        .build();
                // The result is stored in activityBeanlist for getActivityDetails and sent to listener as
                // JSON. On failure, the previous list is kept.
                GlobalSDKUIPlatform.getInstance().getActivityList(mActivity, roleInfo, new IGlobalSdkAPICallback.IGetActivityListCallback() {
                    @Override
                    public void onFail(int code, String message) {
                        handleOnFailure(listener, code, message);

                    }

                    @Override
                    public void onSuccess(List<ActivityBean> data) {
                        activityBeanlist = data;
                        HashMap<String, Object> outParams = new HashMap<String, Object>();
                        outParams.put("cmd", "getActivityList");
                        outParams.put("eventType", 1000);
                        // The beans are serialized with JsonUtils into a single JSON string, not
                        // passed as objects.
                        outParams.put("activityList", JsonUtils.toJson(data));
                        handleOnSuccess(listener, outParams);

                    }
                });
            }
        });

    }

    @Override
    public String getChannelID() {
        // Uses the activity stored by init or payInit, not a caller-supplied context.
        return getChildChannelID(mActivity);
    }

    @Override
    public String getDeviceID() {

        // Returns "" until GetGAIDTask has finished, and also whenever the advertising ID was
        // unavailable.
        return GAID;
    }

    /**
     * Turns each locale the SDK supports into its language code and returns them as a JSON array
     * string. For example, en_US and zh_HK give ["en","zh"]; duplicates are kept.
     */
    public void getLocalLanguages(final Activity activity, AnyHashMap<String, Object> data, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Locale> listLocale = GlobalSDKUIPlatform.getInstance().getLocalLanguages(mActivity);
                JSONArray arrays = new JSONArray();
                for (Locale locale : listLocale) {
                    String language = locale.getLanguage();
                    Log.d("languageType_language", language);
                    arrays.put(language);
                }
                HashMap<String, Object> outParams = new HashMap<>();
                outParams.put("cmd", "getLocalLanguages");
                outParams.put("eventType", 1000);
                outParams.put("localeList", arrays.toString());
                handleOnSuccess(listener, outParams);
            }
        });

    }

    public void getPayChannelId(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK's integer pay channel is returned under "channelID" with eventType 1000.
                int payChannel = GlobalSDKUIPlatform.getInstance().getPayChannelId(mActivity);

                HashMap<String, Object> outParams = new HashMap<String, Object>();
                outParams.put("cmd", "getPayChannelId");
                outParams.put("eventType", 1000);
                outParams.put("channelID", payChannel);
                handleOnSuccess(listener, outParams);
            }
        });

    }


    //发送oauthInfo到后台获取登陆token
    public void getToken(JSONObject beforeVerifyStr, int oauthType) {
        LogUtils.debug_d(TAG, "login data = \n " + beforeVerifyStr.toString());
        VolleyRequestManager volleyRequestManager = new VolleyRequestManager();
        // Captured as a final copy so the error codes for this request stay fixed even if a later
        // login or switch changes mOauthType.
        final int loginType = oauthType;
        // The JSON body is converted into a map and posted as form parameters to anyBaseUrl +
        // "/any/login/".
        volleyRequestManager.post(anyBaseUrl + "/any/login/", ObjectUtils.jsonToHashMap(beforeVerifyStr), new BaseRequestCallback() {

            @Override
            public void onSuccessData(String s) {
                JSONObject verifyobjectJSON = null;
                try {
                    verifyobjectJSON = new JSONObject(s);
                    // optString returns "" for missing keys, so a reply without uid or sdkToken
                    // still reaches saveAccountInfo, carrying empty strings.
                    String uid = verifyobjectJSON.optString("uid");
                    String token = verifyobjectJSON.optString("sdkToken");
                    saveAccountInfo(uid, token, loginType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a reply that is not valid JSON ends up here. Code 1503 is for a switch
                    // (101) and 1501 for a login.
                    handleOnFailure(mChannelAccountListener, loginType == 101 ? 1503 : 1501, e.getMessage());
                }

            }

            @Override
            public void onFailureData(int errorType, String errorString) {
                // Network or server errors use the same code mapping: 1503 for a switch and 1501
                // for a login.
                handleOnFailure(mChannelAccountListener, loginType == 101 ? 1503 : 1501, errorString);
            }
        });

    }

    /**
     * Maps the SDK account type to a user type. "ge" becomes "guest", "third" becomes "third",
     * and anything else, including null, becomes "user". Unlike the other calls, this runs on the
     * caller's thread.
     */
    public void getUserInfo(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        UserInfo userInfo = GlobalSDKUIPlatform.getInstance().getUserInfo(activity);
        HashMap<String, Object> outParams = new HashMap<String, Object>();
        outParams.put("cmd", "getUserInfo");
        outParams.put("eventType", 1000);
        if ("ge".equals(userInfo.getType())){
            outParams.put("userType", "guest");
        }else if ("third".equals(userInfo.getType())){
            outParams.put("userType", "third");
        }else{
            outParams.put("userType", "user");
        }

        handleOnSuccess(listener, outParams);
    }

    /**
     * Copies five location fields from the SDK's map into a JSON string. Android's JSONObject.put
     * removes the key when the value is null, so missing fields are left out of the JSON instead
     * of being written as null.
     */
    public void getUserLocationInfo(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalSDKUIPlatform.getInstance().getUserLocationInfo(mActivity, new IGlobalSdkAPICallback.IGetUserLocationInfoCallback() {
                    @Override
                    public void onFinish(HashMap<String, String> data) {
                        Log.d("getUserLocationInfo", data.toString());
                        try {
                            JSONObject result = new JSONObject();
                            result.put("countryAbbr", data.get("countryAbbr"));
                            result.put("country", data.get("country"));
                            result.put("province", data.get("province"));
                            result.put("city", data.get("city"));
                            result.put("countryCode", data.get("countryCode"));
                            HashMap<String, Object> outParams = new HashMap<String, Object>();
                            outParams.put("cmd", "getUserLocationInfo");
                            outParams.put("eventType", 1000);
                            outParams.put("userLocationInfo", result.toString());
                            handleOnSuccess(listener, outParams);
                        } catch (JSONException e) {
                            // If building the JSON fails, the error is only logged and the
                            // listener hears nothing.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * Must run after initChannel, because isDebug is read here. It must also run before login,
     * switchAccount and logout, because the login and logout callbacks are registered only here
     * and serve every later call.
     */
    @Override
    public void init(final Activity activity, HashMap<String, Object> extraMap, DPSCallBackListener globalListener, DPSCallBackListener listener) {
        mActivity = activity;
        mShareCache = new SharePreferencesCache(mActivity);
        mGlobalListener = globalListener;
        LogUtils.d(TAG,getClass().getSimpleName()+ "1 isDebug: " + isDebug);
        if(isDebug){
            GlobalSDKUIPlatform.getInstance().startDebug();
        }
        GlobalSDKUIPlatform.getInstance().initSdk(mActivity, new IGlobalSdkAPICallback.IInitCallback(){
            @Override
            public void finish() {
                // SDK initialization success is reported with null out-params.
                handleOnSuccess(listener,null);
            }
        }, new IGlobalSdkAPICallback.ILoginCallback() {
            @Override
            public void onDisagreePrivacy() {
                // Refusing the privacy terms counts as a cancel: 1502 after login, 1504 after
                // switch.
                onLoginCancel();
            }

            @Override
            public void onLoginCancel() {
                handleOnFailure(mChannelAccountListener, mOauthType == 101 ? 1504 : 1502, "login cancel");
            }

            @Override
            public void onLoginFail(int code, String msg, String errorMsg) {
                // Only msg is forwarded; errorMsg and the SDK's code are dropped, and the code
                // follows mOauthType.
                handleOnFailure(mChannelAccountListener, mOauthType == 101 ? 1503 : 1501, msg);
            }

            @Override
            public void onLoginSuccess(String uid, String token, String type) {
                // The verification body pairs the SDK's uid and token with the app, SDK and
                // merchant IDs from AnyConfig, and getToken posts it to the backend.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("token",token);
                    jsonObject.put("uid",uid);
                    jsonObject.put("appId", AnyConfig.getAny_app_id());
                    jsonObject.put("sdkId", AnyConfig.getAny_sdk_id());
                    jsonObject.put("merchantId",AnyConfig.getAny_merchant_id());
                    // The oauthType reported to the account listener: 100 for a login, 101 for a switch.
                    saveUserInfo();
                    getToken(jsonObject, mOauthType);
                } catch (JSONException e) {
                    // If this JSON fails to build, the error is only logged and the account
                    // listener is never notified for this login.
                    e.printStackTrace();
                }
            }
        }, new IGlobalSdkAPICallback.ILogoutCallback() {

            @Override
            public void onLogoutFail(int code, String msg) {
                // Every logout failure maps to 1505.
                handleOnFailure(mChannelAccountListener, 1505, msg);
            }

            @Override
            public void onLogoutSuccess(String userId) {
                // Resetting isApi means the next login opens the SDK view, even if initChannel
                // enabled API mode.
                isApi = false;
                HashMap<String, Object> outParams = null;
                outParams = new HashMap<String, Object>();
                // 103 marks a logout in PARAMS_OAUTH_TYPE, next to 100 for login and 101 for
                // switch.
                outParams.put("PARAMS_OAUTH_TYPE", 103);
                handleOnSuccess(mChannelAccountListener, outParams);
            }
        });
    }

    @Override
    protected void initChannel(HashMap<String, String> param) {

        LogUtils.d(TAG, getClass().getSimpleName() + " has init");
        anyBaseUrl = param.get("anyBaseUrl");
        // Boolean.parseBoolean returns false for null or any text other than "true"
        // (case-insensitive), so a missing flag turns the feature off.
        isApi = Boolean.parseBoolean(param.get("isApi"));
        isDebug = Boolean.parseBoolean(param.get("isDebug"));
        LogUtils.d(TAG,getClass().getSimpleName()+ "0 isDebug: " + isDebug);
    }

    @Override
    public void initEnter(Activity activity, HashMap<String, Object> extraMap) {
        LogUtils.d(TAG, "initEnter");

    }

    @Override
    public boolean isSupport(int eventFlag) {
        // Only event flags 250 to 253 are supported.
        switch (eventFlag) {
            case 250:
            case 251:
            case 252:
            case 253:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void login(final Activity activity, HashMap<String, Object> params, DPSCallBackListener listener) {
        // The listener is stored, not used directly. The ILoginCallback from init delivers the
        // result to it later.
        mChannelAccountListener = listener;
        mOauthType = 100;
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // isApi decides between a silent device-token login and the interactive SDK view.
                if(isApi) {
                    getDeviceTokens();
                }else {
                    GlobalSDKUIPlatform.getInstance().loginBySdkView(activity);
                }
            }
        });

    }

    @Override
    public void logout(final Activity activity, DPSCallBackListener listener) {
        // The outcome arrives through the ILogoutCallback registered in init: 103 on success, 1505
        // on failure.
        mChannelAccountListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalSDKUIPlatform.getInstance().logout(activity);
            }
        });

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GlobalSDKUIPlatform.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onAppAttachBaseContext(Application application, Context context) {

    }

    @Override
    public void onAppConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onAppCreate(Application application) {
        // mApplication must be set before the task starts, because doInBackground passes it to
        // AdvertisingIdClient.
        mApplication = application;
        GlobalSdk.init(application);
        new GetGAIDTask().execute();
    }

    @Override
    public void onAppTerminate() {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        // Passes the launching intent along so the SDK can read it.
        GlobalSDKUIPlatform.getInstance().onCreate(activity, intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        GlobalSDKUIPlatform.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        GlobalSDKUIPlatform.getInstance().onNewIntent(activity, intent);

    }

    @Override
    public void onPause(Activity activity) {
        GlobalSDKUIPlatform.getInstance().onPause(activity);
        // hideFloatView runs after the SDK's own pause handling.
        hideFloatView(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        GlobalSDKUIPlatform.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        GlobalSDKUIPlatform.getInstance().onResume(activity);
    }


    /**
     * Reads "roleId", "roleName" and "serverId"; the activity calls read "roleID" and "serverID"
     * in a different case. The open callbacks are empty, so the listener is never called.
     */
    public void openAIHelpElva(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalSDKUIPlatform.getInstance().openAIHelpElva(mActivity, mapParams.getString("roleId"), mapParams.getString("roleName"), mapParams.getString("serverId"), new IGlobalSdkAPICallback.IOpenAIHelpCallback() {
                    @Override
                    public void onOpenFail() {

                    }

                    @Override
                    public void onOpenSuccess() {

                    }
                });
            }
        });
    }

    /**
     * Uses the same parameter keys as openAIHelpElva. Both callbacks are empty, so the caller gets
     * no result.
     */
    public void openAIHelpFAQS(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalSDKUIPlatform.getInstance().openAIHelpFAQS(mActivity, mapParams.getString("roleId"), mapParams.getString("roleName"), mapParams.getString("serverId"), new IGlobalSdkAPICallback.IOpenAIHelpCallback() {
                    @Override
                    public void onOpenFail() {

                    }

                    @Override
                    public void onOpenSuccess() {

                    }
                });
            }
        });
    }

    /**
     * Ignores mapParams and the listener and only opens the community page.
     */
    public void openCommunityByGame(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalSDKUIPlatform.getInstance().openCommunityByGame(mActivity);
            }
        });

    }

    public void openUrlByGame(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the caller's activity rather than mActivity, with "url" and the
                // "showNavbar" flag.
                GlobalSDKUIPlatform.getInstance().openUrlByGame(activity, mapParams.getString("url"), mapParams.getboolean("showNavbar"));
            }
        });

    }

    //支付
    @Override
    public void pay(final Activity activity, final HashMap<String, Object> payMap, final DPSCallBackListener listener) {

        // All six values are cast to String, so a non-string value throws ClassCastException
        // before the SDK is called. This call is not posted to the UI thread.
        String productId = (String) payMap.get("productId");
        String gameOrderId = (String) payMap.get("gameOrderId");
        String gameRoleId = (String) payMap.get("gameRoleId");
        String gameServerId = (String) payMap.get("gameServerId");
        String gamePaySuccessUrl = (String) payMap.get("gamePaySuccessUrl");
        String gameExtraInfo = (String) payMap.get("gameExtraInfo");
        GlobalSDKUIPlatform.getInstance().gameAddCash(activity, productId, gameOrderId, gameRoleId, gameServerId, gamePaySuccessUrl, gameExtraInfo, new IGlobalSdkAPICallback.IPayCallback() {
            @Override
            public void onPayCancel() {

            }

            @Override
            public void onPaySuccess() {
                HashMap<String, Object> result = new HashMap<>();
                // The reported orderId is the game's own gameOrderId from payMap, not an ID
                // returned by the SDK.
                result.put("orderId", payMap.get("gameOrderId"));
                Log.e("TortaTixSDK", "onPaySuccess and tradeNo ="  + payMap.get("gameOrderId"));
                handleOnSuccess(listener,result);
            }

            @Override
            public void onPayFail(int code, String msg) {
                Log.e("TortaTixSDK", "pay fail and code ="  + code);
                // Every payment failure maps to 1010. The SDK's code is only logged, while msg is
                // passed on.
                handleOnFailure(listener, 1010, msg);
            }
        });

    }

    /*
     * 实现道具查询
     */

    @Override
    public void payInit(Activity activity, HashMap<String, Object> goodsIds) {
        // Besides querying products, this also replaces mActivity, which the other SDK calls use.
        this.mActivity = activity;
        ArrayList<String> productIds = new ArrayList<>();
        // Only the map values are used as product IDs and the keys are dropped; every value must
        // be a String.
        for (HashMap.Entry<String, Object> entry : goodsIds.entrySet()) {
            String productID = (String) entry.getValue();
            productIds.add(productID);
        }

        GlobalSDKUIPlatform.getInstance().getProductList(mActivity, productIds, new IGlobalSdkAPICallback.IGetProductsCallback() {

            @Override
            public void onQueryFail() {
                // A failed query is still sent through handleOnSuccess, with "ids" set to "" and
                // type 152, so receivers must check whether ids is a map.
                HashMap<String, Object> outParams = new HashMap<String, Object>();
                outParams.put("ids", "");
                outParams.put("PARAMS_OAUTH_TYPE", 152);
                if (null != mGlobalListener) {
                    handleOnSuccess(mGlobalListener, outParams);
                }
            }

            @Override
            public void onQuerySuccess(List<Product> products) {
                // Builds productId -> {symbol, price}. For example, product "gem_100" priced 0.99
                // USD becomes {gem_100={symbol=USD, price=0.99}}. A repeated productId overwrites
                // the earlier entry.
                HashMap<String, Object> resultProductMap = new HashMap<>();
                for (Product product : products) {
                    HashMap<String, Object> productPrice = new HashMap<>();
                    String productId = product.getProductId();
                    productPrice.put("symbol", product.getCurrency());
                    productPrice.put("price", product.getPrice());
                    resultProductMap.put(productId, productPrice);
                }
                HashMap<String, Object> outParams = new HashMap<>();
                LogUtils.i("Productlist() is "+products.toString());
                outParams.put("ids", resultProductMap);
                outParams.put("PARAMS_OAUTH_TYPE", 152);
                if (null != mGlobalListener) {
                    handleOnSuccess(mGlobalListener, outParams);
                }
            }


        });

    }

    @Override
    public void reportData(Activity activity, AnyHashMap<String, Object> mapParams) {
        // Handles five report types: LOGIN, CREATE, LOGOUT, LOGIN_ERROR and UPLEVEL; other values
        // are ignored. If getString yields null, type.equals throws NullPointerException.
        String type = mapParams.getString("reportType");
        if (type.equals("LOGIN")) {
            String roleId = mapParams.getString("roleId");
            String roleName = mapParams.getString("serverId");
            String vipLevel = mapParams.getString("vip");
            String roleLevel = mapParams.getString("roleLevel");
            String partyId = mapParams.getString("roleLevel");
            String partyName = mapParams.getString("roleLevel");
            // Only LOGIN registers the role for push, and it does so before tracking the login.
            GlobalSDKUIPlatform.getInstance().registerSdkPush(activity, roleId, roleName);
            GlobalSDKUIPlatform.getInstance().trackEventRoleLogin(mActivity, roleId, roleName, vipLevel, roleLevel, partyId, partyName);
        }
        else if (type.equals("CREATE")) {
            String roleId = mapParams.getString("roleId");
            String roleName = mapParams.getString("serverId");
            String vipLevel = mapParams.getString("vip");
            String roleLevel = mapParams.getString("roleLevel");
            String partyId = mapParams.getString("roleLevel");
            String partyName = mapParams.getString("roleLevel");
            GlobalSDKUIPlatform.getInstance().trackEventRoleCreate(mActivity, roleId, roleName, vipLevel, roleLevel, partyId, partyName);
        }
        else if (type.equals("LOGOUT")) {
            String roleId = mapParams.getString("roleId");
            String roleName = mapParams.getString("serverId");
            String vipLevel = mapParams.getString("vip");
            String roleLevel = mapParams.getString("roleLevel");
            GlobalSDKUIPlatform.getInstance().trackEventRoleLogout(mActivity, roleId, roleName, vipLevel, roleLevel);
        }
        else if (type.equals("LOGIN_ERROR")) {
            String roleId = mapParams.getString("roleId");
            String roleName = mapParams.getString("serverId");
            String vipLevel = mapParams.getString("vip");
            String roleLevel = mapParams.getString("roleLevel");
            String partyId = mapParams.getString("roleLevel");
            String partyName = mapParams.getString("roleLevel");
            GlobalSDKUIPlatform.getInstance().trackEventRoleLoginError(mActivity, roleId, roleName, vipLevel, roleLevel, partyId, partyName);
        }
        else if (type.equals("UPLEVEL")) {
            String roleId = mapParams.getString("roleId");
            String roleName = mapParams.getString("serverId");
            String vipLevel = mapParams.getString("vip");
            String roleLevel = mapParams.getString("roleLevel");
            GlobalSDKUIPlatform.getInstance().trackEventRoleUpdate(mActivity, roleId, roleName, vipLevel, roleLevel);
        }
    }

    public void requestReviewInApp(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tries the market URI in the Play Store app first.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                goToMarket.setPackage("com.android.vending");
                // If no activity can handle the store intent, it switches to the web listing and
                // clears the package, so any browser can open it.
                if (goToMarket.resolveActivity(activity.getPackageManager()) == null) {
                    goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())).setPackage(null);
                }

                /* 加载商店页 */
                activity.startActivity(goToMarket);
            }
        });
    }

    public void setLanguage(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Maps language tags to a Locale: "en-US", "zh-HK" and "zh" have fixed cases. For
                // anything else, the first two characters are the language and the text after
                // index 3 is the country, so "ja-JP" gives ja_JP and "fr" gives fr with no
                // country. A tag shorter than two characters throws
                // StringIndexOutOfBoundsException on the UI thread.
                String language = mapParams.getString("language");
                Locale locale;
                if("en-US".equals(language)) {
                    locale = new Locale("en", "US");
                } else if ("zh-HK".equals(language)) {
                    locale = new Locale("zh","HK");
                } else if ("zh".equals(language)) {
                    locale = Locale.SIMPLIFIED_CHINESE;
                }else{
                    locale = new Locale(language.substring(0,2),language.length() > 3 ? language.substring(3) : "");
                }
                GlobalSDKUIPlatform.getInstance().setLanguage(activity, locale);

            }
        });

    }

    public void shareOtherPlatforms(final Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareObj obj = new ShareObj.Builder()
                        .setSharePlatform(mapParams.getint("sharePlatform"))
                        .setShareType(mapParams.getint("shareType"))
                        .build();

                // shareType 0 shares the "webLink" URL and 2 shares the image file at the
                // "ImagUri" path; any other type keeps only the builder settings.
                if (mapParams.getint("shareType")==0) {
                    obj.setShareType(0);
                    obj.setWebLink((String)mapParams.get("webLink"));
                }else if (mapParams.getint("shareType")==2) {
                    File picFile = new File((String)mapParams.get("ImagUri"));
                    // The authority must match a FileProvider declared in the manifest as package
                    // name + ".globalSDK.fileProvider", or getUriForFile throws.
                    Uri imgUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".globalSDK.fileProvider", picFile);
                    obj.setShareType(2);
                    obj.setImgUri(imgUri);
                }
                GlobalSDKUIPlatform.getInstance().shareOtherPlatforms(mActivity, obj, new IGlobalSdkAPICallback.IShareCallback() {
                    @Override
                    public void onShareCancel() {
                        // Cancel and failure are both sent through handleOnSuccess with eventType
                        // 1001, and only success uses 1000, so callers must tell them apart by
                        // eventType.
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("cmd", "shareOtherPlatforms");
                        result.put("eventType", 1001);
                        handleOnSuccess(listener,result);
                    }

                    @Override
                    public void onShareFail() {
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("cmd", "shareOtherPlatforms");
                        result.put("eventType", 1001);
                        handleOnSuccess(listener,result);
                    }

                    @Override
                    public void onShareSuccess() {
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("cmd", "shareOtherPlatforms");
                        result.put("eventType", 1000);
                        handleOnSuccess(listener,result);
                    }
                });

            }
        });

    }

    @Override
    public void showBindPhone(Activity activity) {
    }

    @Override
    public void switchAccount(Activity activity, DPSCallBackListener listener) {
        mChannelAccountListener = listener;
        // 101 makes a switch use codes 1503 and 1504 and report PARAMS_OAUTH_TYPE 101 through
        // saveAccountInfo. Results come back through the login callbacks from init.
        mOauthType = 101;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalSDKUIPlatform.getInstance().uiSwitchAccount(activity);
            }
        });

    }

    public void trackEventAD(final Activity activity, AnyHashMap<String, Object> eventValue, DPSCallBackListener listener) {
        final String eventName = eventValue.getString("eventName");
        // An empty or null eventName drops the event silently. Otherwise the whole map is passed
        // on, eventName included.
        if (!TextUtils.isEmpty(eventName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "eventValue :" + eventName);
                    GlobalSDKUIPlatform.getInstance().trackEventAD(mActivity, eventName, eventValue);
                }
            });
        }
    }

    /**
     * Runs on the caller's thread, and its callbacks are empty, so the listener is not notified.
     */
    public void userCenterByPwrdView(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        GlobalSDKUIPlatform.getInstance().openUserCenterBySdkView(activity, new IGlobalSdkAPICallback.IOpenUserCenterCallback() {
            @Override
            public void onOpenFail() {

            }

            @Override
            public void onOpenSuccess() {

            }
        });
    }

    /**
     * Forwards the "state", "url" and "errorMsg" values to the SDK's server-list tracking.
     */
    public void tortatixGameGetServerListEvent(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String state = mapParams.getString("state");
                String url = mapParams.getString("url");
                String errorMsg = mapParams.getString("errorMsg");
                GlobalSDKUIPlatform.getInstance().trackGameGetServerListEvent(activity, state, url, errorMsg);
            }
        });
    }

    /**
     * Unlike the neighbouring tracking calls, this one sends no URL, only "state" and "errorMsg".
     */
    public void tortatixGameResDecEvent(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String state = mapParams.getString("state");
                String errorMsg = mapParams.getString("errorMsg");
                GlobalSDKUIPlatform.getInstance().trackGameResDecEvent(activity, state, errorMsg);

            }
        });
    }

    public void tortatixGameResReqEvent(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String state = mapParams.getString("state");
                String url = mapParams.getString("url");
                String errorMsg = mapParams.getString("errorMsg");
                GlobalSDKUIPlatform.getInstance().trackGameResReqEvent(activity, state, url, errorMsg);

            }
        });
    }

    public void tortatixGameUpdateAssetEvent(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String state = mapParams.getString("state");
                String url = mapParams.getString("url");
                String errorMsg = mapParams.getString("errorMsg");
                GlobalSDKUIPlatform.getInstance().trackGameUpdateAssetEvent(activity, state, url, errorMsg);

            }
        });
    }

    public void tortatixTrackEvent(Activity activity, AnyHashMap<String, Object> eventValue, DPSCallBackListener listener) {
        final String eventName = eventValue.getString("eventName");
        // Skipped silently when eventName is empty or null.
        if (!TextUtils.isEmpty(eventName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "eventValue :" + eventName);
                    // Only String values are copied, and numbers and booleans are dropped. For
                    // example, {eventName=lvl, stage="3", count=5} becomes {eventName=lvl,
                    // stage=3}.
                    Map<String, String> map = new HashMap<String, String>();
                    //循环遍历Map使用Map.Entry类型
                    for(Map.Entry<String, Object> entry : eventValue.entrySet()) {
                        //判断值是否为String类型
                        if(entry.getValue() instanceof String) {
                            //强制转为String
                            map.put(entry.getKey(), (String) entry.getValue());
                        }
                    }

                    GlobalSDKUIPlatform.getInstance().sdkTrackEvent(mActivity,eventName, map);
                }
            });
        }
    }

    //GAID獲得処理
    private class GetGAIDTask extends AsyncTask<String, Integer, String> {
        /**
         * getAdvertisingIdInfo blocks while it talks to Google Play services, so the lookup runs
         * off the main thread.
         */
        @Override
        protected String doInBackground(String... voids) {
            AdvertisingIdClient.Info adInfo;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mApplication);
                // With limit-ad-tracking turned on, "" is returned instead of the ID, just as for
                // the three caught failures.
                if (adInfo.isLimitAdTrackingEnabled()) return "";
            } catch (IOException e) {
                return "";
            } catch (GooglePlayServicesNotAvailableException e) {
                return "";
            } catch (GooglePlayServicesRepairableException e) {
                return "";
            }
            return adInfo.getId();
        }

        @Override
        protected void onPostExecute(String data) {
            // Runs on the main thread after the lookup. Until it runs, getDeviceID and
            // saveAccountInfo see the initial "".
            GAID = data;
        }
    }

}
