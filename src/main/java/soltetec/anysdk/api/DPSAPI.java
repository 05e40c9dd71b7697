/*
 * Acts as a single shared facade between a game and one loaded channel SDK. initApplication loads
 * the Channel, and init binds the Activity and the game's account listener; the SDK counts as
 * ready only once the channel's own init succeeds, and most other public calls only log until
 * then. Account events run in a loop: the channel reports through mGlobalListener or
 * mChannelAccountListener, AccountManager performs the login, switch or logout, and its result
 * returns through mAccountManagerListener to become a JSON AccountEventResultInfo for the game.
 * Payments fold the caller's parameters into one extensionInfo JSON string, obtain an order from
 * PurchaseManager and only then hand the order to the channel. Sharing uses the system share
 * sheet, gated by the storage permission, and reports to the listener stored by the last
 * systemShare call.
 */
package soltetec.anysdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import soltetec.anysdk.api.account.AccountManager;
import soltetec.anysdk.api.account.bean.AccountBean;
import soltetec.anysdk.api.account.bean.AccountEventResultInfo;
import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.api.listener.AccountCallBackLister;
import soltetec.anysdk.api.listener.ExitCallBackLister;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.api.listener.PurchaseCallBackListener;
import soltetec.anysdk.api.purchase.PurchaseManager;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.api.share.DpsSystemShareUtil;
import soltetec.anysdk.common.base.cache.BaseCache;
import soltetec.anysdk.common.base.cache.SharePreferencesCache;
import soltetec.anysdk.common.base.gson.Gson;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.base.utils.DpsResourceUtil;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.base.utils.ObjectUtils;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.channel.ChannelManager;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DPSAPI implements DpsSystemShareUtil.OnShareListener {

    /**
     * Resolves to the simple name of the runtime class, so every log line here is tagged DPSAPI.
     */
    private final String TAG = this.getClass().getSimpleName();

    private Channel mChannel;               // 当前渠道
    private Activity mActivity;             // 上下文引用
    /**
     * Boxed Boolean that the constructor sets to false, so getInitState can unbox it. Only the
     * channel init success callbacks in init and login set it to true.
     */
    private Boolean mInitState;             // SDK初始化状态


    /**
     * Both values are written into BaseCache under game_id and game_key by initApplication.
     */
    private final String gameid = "1111111111";
    private final String gamekey = "1111111111";


    /**
     * volatile, so a thread that reads INSTANCE outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile DPSAPI INSTANCE;
    /**
     * Game-side receiver of every account, bind-phone and payment event as a JSON string. It is
     * set by init and checked for null before each use, so events that come before init are
     * dropped.
     */
    private AccountCallBackLister mActivityAccountListener;
    private DPSCallBackListener mAccountManagerListener;                    // 响应账号接口输出事件的监听
    private DPSCallBackListener mChannelAccountListener;                    // 渠道层输出事件的监听
    private DPSCallBackListener mGlobalListener;                           // Channel 全局回调
    /**
     * Last AccountBean seen by mAccountManagerListener. It is replaced on every account event and
     * becomes null for failure events, because their maps carry no accountBean.
     */
    private AccountBean loginInfo;

    /**
     * These three hold the arguments of the last systemShare call, so onRequestPermissionsResult
     * can replay the share once storage permission is granted; shareListener also receives every
     * share result.
     */
    private Activity shareActivity = null;
    private HashMap<String,Object> shareMap = null;
    private DPSCallBackListener shareListener = null;

    /**
     * Double-checked locking: the unsynchronized check skips the lock after the first call, and
     * the second check inside the lock stops two racing threads from each building an instance.
     */
    public static DPSAPI getInstance() {
        if (INSTANCE == null) {
            synchronized (DPSAPI.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DPSAPI();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The constructor only wires the three account listeners and loads no channel.
     * mChannelAccountListener logs through mChannel, so it relies on a channel being loaded
     * whenever it is called.
     */
    private DPSAPI() {
        mInitState = false;
        // Passed to the channel's init as its global listener. Failures go to
        // mChannelAccountListener for code mapping. Successes are routed by PARAMS_OAUTH_TYPE:
        // login, switch and logout (100, 101, 103) re-enter the account loop, while bind-phone and
        // payment notices go straight to the game as JSON.
        mGlobalListener = new DPSCallBackListener() {
            @Override
            public void onFailure(int code, String errormsg) {
                mChannelAccountListener.onFailure(code, errormsg);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
                if (null == hashMap) {
                    return;
                }

                Channel channelSDK = mChannel;
                // The cast unboxes, so the map must hold an Integer under PARAMS_OAUTH_TYPE or
                // this line throws; a value of 0 counts as no event.
                int oauth_type = (int) hashMap.get("PARAMS_OAUTH_TYPE");
                if (0 == oauth_type) {
                    return;
                }
                String data;
                switch (oauth_type) {
                    // 登录，切换，注销回调
                    case 100:
                    case 101:
                    case 103:
                        mChannelAccountListener.onSuccess(hashMap);
                        break;
                    // 展示绑定手机
                    case 102:
                        // Adds cmd showBindPhone and eventType 1021 to the channel's own map, so
                        // the game receives all of the channel's keys plus these two.
                        hashMap.put("cmd", "showBindPhone");
                        hashMap.put("eventType", 1021);
                        data = new Gson().toJson(hashMap);
                        if (mActivityAccountListener != null) {
                            mActivityAccountListener.onAccountEventCallBack(data);
                        }
                        break;
                    // 支付不全
                    case 152:
                    case 153:
                        // For 152 the same map is sent twice: first with cmd payInit and whatever
                        // eventType the channel supplied, then, after cmd is overwritten, as
                        // payIncomplete with eventType 1015. For 153 only the second message is
                        // sent.
                        if (152 == oauth_type) {
                            // 支付初始化
                            hashMap.put("cmd", "payInit");
                            data = new Gson().toJson(hashMap);
                            if (mActivityAccountListener != null) {
                                mActivityAccountListener.onAccountEventCallBack(data);
                            }
                        }
                        hashMap.put("cmd", "payIncomplete");
                        hashMap.put("eventType", 1015);
                        data = new Gson().toJson(hashMap);
                        if (mActivityAccountListener != null) {
                            mActivityAccountListener.onAccountEventCallBack(data);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Receives AccountManager results and the failures that AccountOnFailCallBack builds. Each
        // map needs Integer event and code values; msg and accountBean may be absent. Example:
        // event 100 with code 1002 reaches loginEventCallBack and becomes eventType 1002 with cmd
        // login.
        mAccountManagerListener = new DPSCallBackListener() {
            @Override
            public void onFailure(int code, String errormsg) {
            }

            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
                int event = (int) hashMap.get("event");
                int code = (int) hashMap.get("code");
                loginInfo = (AccountBean) hashMap.get("accountBean");
                String msg = (String) hashMap.get("msg");
                // Events other than 100, 101 and 103 match no case, so nothing is sent to the game
                // for them.
                switch (event) {
                    case 100:
                        loginEventCallBack(code, loginInfo, msg);
                        break;
                    case 101:
                        // 切换
                        switchEventCallBack(code, loginInfo, msg);
                        break;
                    case 103:
                        // 登出
                        logoutEventCallBack(code, msg);
                        break;
                    default:
                        break;
                }
            }
        };
        // Turns channel results into AccountManager calls on success, and into account failures
        // for the game on failure.
        mChannelAccountListener = new DPSCallBackListener() {
            @Override
            public void onFailure(int code, String msg) {
                LogUtils.debug_d(TAG, mChannel.getClass().getSimpleName() + msg);
                // Maps channel failure codes to an event and code pair: 1501, 1503 and 1505 become
                // code 1001, and 1502, 1504 and 1506 become code 1002, for login, switch and
                // logout in that order; 1014 and 1016 are passed under event 153. Example: 1504
                // becomes event 101 with code 1002, which switchEventCallBack reports as eventType
                // 1005. Unlisted codes stop after the log line.
                switch (code) {
                    case 1014:
                        AccountOnFailCallBack(153, 1014, msg);
                        break;
                    case 1016:
                        AccountOnFailCallBack(153, 1016, msg);
                        break;
                    case 1501:
                        AccountOnFailCallBack(100, 1001, msg);
                        break;
                    case 1502:
                        AccountOnFailCallBack(100, 1002, msg);
                        break;
                    case 1503:
                        AccountOnFailCallBack(101, 1001, msg);
                        break;
                    case 1504:
                        AccountOnFailCallBack(101, 1002, msg);
                        break;
                    case 1505:
                        AccountOnFailCallBack(103, 1001, msg);
                        break;
                    case 1506:
                        AccountOnFailCallBack(103, 1002, msg);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
                LogUtils.debug_d(TAG, mChannel.getClass().getSimpleName() + " = " + hashMap.toString());
                // Success maps must carry an Integer PARAMS_OAUTH_TYPE. The whole map is handed
                // on, so AccountManager can read the channel's login data from it; logout passes
                // no map.
                int oauthType = (int) hashMap.get("PARAMS_OAUTH_TYPE");
                if (100 == oauthType) {
                    AccountManager.getInstance().login(mActivity, hashMap);
                } else if (101 == oauthType) {
                    AccountManager.getInstance().switchAccount(mActivity, hashMap);
                } else if (103 == oauthType) {
                    AccountManager.getInstance().logout(mActivity);
                }

            }
        };
    }

    // 渠道登录注销部分
    private void AccountOnFailCallBack(int type, int code, String msg) {
        // Builds a failure map without an accountBean and feeds it through
        // mAccountManagerListener, so a local failure takes the same path to the game as an
        // AccountManager result.
        HashMap<String, Object> loginFailHashMap = new HashMap<>();
        loginFailHashMap.put("event", type);
        loginFailHashMap.put("code", code);
        loginFailHashMap.put("msg", msg);
        mAccountManagerListener.onSuccess(loginFailHashMap);
    }

    /**
     * Reduces any result code to three login event types: 1000 stays 1000, 1002 stays 1002, and
     * every other code, such as 1001 or 1005, becomes 1001.
     */
    private void loginEventCallBack(int code, AccountBean accountBean, String msg) {
        int eventType = 1000;
        if (1000 == code) {
            eventType = 1000;
        } else if (1002 == code) {
            eventType = 1002;
        } else {
            eventType = 1001;
        }
        accountCallBack("login", eventType, code, msg, accountBean);
    }

    /**
     * Same three-way split for switching: code 1000 gives eventType 1003, 1002 gives 1005, and any
     * other code gives 1004.
     */
    private void switchEventCallBack(int code, AccountBean accountBean, String msg) {
        int eventType = 1003;
        if (1000 == code) {
            eventType = 1003;
        } else if (1002 == code) {
            eventType = 1005;
        } else {
            eventType = 1004;
        }
        accountCallBack("switchAccount", eventType, code, msg, accountBean);
    }

    /**
     * Logout uses eventTypes 1006, 1008 and 1007 for code 1000, code 1002 and all other codes. No
     * account is attached, so accountCallBack fills in an empty AccountBean.
     */
    private void logoutEventCallBack(int code, String msg) {
        int eventType = 1006;
        if (1000 == code) {
            eventType = 1006;
        } else if (1002 == code) {
            eventType = 1008;
        } else {
            eventType = 1007;
        }
        accountCallBack("logout", eventType, code, msg, null);
    }
    /**
     * eventType  事件类型
     * code 结果状态码
     * msg 消息提示
     * accountBean 账号信息
     */
    private void accountCallBack(String cmd, int eventType, int code, String msg, AccountBean accountBean) {
        AccountEventResultInfo accountEventInfo = new AccountEventResultInfo();
        accountEventInfo.setEventType(eventType);
        accountEventInfo.setStatusCode(code);
        accountEventInfo.setMsg(msg);
        accountEventInfo.setCmd(cmd);
        // playerInfo is always present in the JSON, because a null account is replaced with an
        // empty AccountBean before Gson serializes the event.
        if (null != accountBean) {
            accountEventInfo.setPlayerInfo(accountBean);
        } else {
            accountEventInfo.setPlayerInfo(new AccountBean());
        }
        String data = new Gson().toJson(accountEventInfo);
        //游戏回调
        if (null != mActivityAccountListener) {
            mActivityAccountListener.onAccountEventCallBack(data);
        }
    }

    // 渠道部分
    public void init(Activity activity, AccountCallBackLister activityAccountListener, final InitCallBackLister initListener) {
        LogUtils.d(TAG, "初始化渠道接口");
        // The Activity used by all later channel calls and the game's account listener are stored
        // before any check, so both are kept even when no channel was loaded.
        this.mActivity = activity;
        this.mActivityAccountListener = activityAccountListener;
        // mChannel is set only by initApplication. If that loaded no channel, init fails at once
        // with code 1001.
        if (null == mChannel) {
            LogUtils.e(TAG, "没有读取到渠道类");
            initListener.onFailure(1001, "no channel is loaded");
            return;
        }
        // Channel init may finish later. mInitState becomes true only in its success callback,
        // after AnyConfig is filled from the channel's ChannelBean, and mChannel.onCreate runs
        // before the game is told of success. A failure resets the state to false.
        mChannel.init(mActivity, null, mGlobalListener, new DPSCallBackListener() {

            @Override
            public void onFailure(int code, String errormsg) {
                mInitState = false;
                initListener.onFailure(code, errormsg);
            }

            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
                AnyConfig.initAnyInfo(mChannel.getChannelBean().getAny_sdk_id(), mChannel.getChannelBean().getAny_app_id(), mChannel.getChannelBean().getAny_merchant_id(), (String) mChannel.getChannelBean().getSDKInfo().get("anyBaseUrl"));
                mInitState = true;
                mChannel.onCreate(mActivity, null);
                initListener.onSuccess();
            }
        });
        // Registered right after channel init starts, without waiting for its result, so
        // AccountManager can report back through mAccountManagerListener.
        AccountManager.getInstance().setLoginCallBackLister(mAccountManagerListener);
    }

    /**
     * Must run before init, because init needs the mChannel set here. It seeds BaseCache with the
     * game id and key, has ChannelManager load the channels and pick one, and stores that one.
     * onAppAttachBaseContext calls this with debug logging on.
     */
    public void initApplication(Application application, Context context, boolean isDebug) {
        // 初始化请求参数
        LogUtils.setDebugLogModel(isDebug);
        BaseCache.init(application);
        BaseCache.getInstance().put("game_id", gameid);
        BaseCache.getInstance().put("game_key", gamekey);
        ChannelManager.init(context).loadAllChannels();
        ChannelManager.getInstance().loadChannel();
        new SharePreferencesCache(context).init();
        mChannel = ChannelManager.getInstance().getChannel();
    }

    public void initEnter(HashMap<String, Object> initParams) {
        LogUtils.d(TAG, "initEnter");
        // Like most public calls, this only logs and returns until init has succeeded.
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        mChannel.initEnter(mActivity, initParams);
    }


    /**
     * Returns false before init; after it, the channel decides. The ids used in this class are 102
     * bind phone, 250 switch account, 251 logout, 252 and 253 show and hide the float view, and
     * 254 real-name check.
     */
    public boolean isSupport(int functionId) {
        if (!getInitState()) {
            return false;
        }
        return mChannel.isSupport(functionId);
    }

    public void exit(final ExitCallBackLister exitCallBackLister) {
        LogUtils.d(TAG, "exit");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        mChannel.exit(mActivity, new DPSCallBackListener() {
            @Override
            public void onFailure(int code, String errormsg) {
                // Code 1002 means the exit dialog was cancelled. Every other failure code, 1007
                // included, is reported as onNotExitDialog.
                if (1002 == code) {
                    exitCallBackLister.onExitDialogCancel();
                } else if (1007 == code) {
                    exitCallBackLister.onNotExitDialog();
                } else {
                    exitCallBackLister.onNotExitDialog();
                }
            }

            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
                exitCallBackLister.onExitDialogSuccess();
            }
        });
    }

    /**
     * If init has not succeeded but an Activity is known, this runs the channel init itself and
     * logs in from the init success callback with the saved params. Unlike init, this path does
     * not call mChannel.onCreate. On init failure, no login is attempted.
     */
    public void login(HashMap<String, Object> params) {
        LogUtils.d(TAG, "login");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            // Without an Activity from an earlier init call there is nothing to initialize
            // against, so the request is dropped.
            if (null == mActivity) return;
            final HashMap<String, Object> loginParams = params;
            InitCallBackLister initListener = new InitCallBackLister() {
                @Override
                public void onFailure(int code, String errormsg) {

                }

                @Override
                public void onSuccess() {
                    mChannel.login(mActivity, loginParams, mChannelAccountListener);
                }
            };
            mChannel.init(mActivity, null, mGlobalListener, new DPSCallBackListener() {
                @Override
                public void onFailure(int code, String errormsg) {
                    mInitState = false;
                    initListener.onFailure(code, errormsg);
                }

                @Override
                public void onSuccess(HashMap<String, Object> hashMap) {
                    AnyConfig.initAnyInfo(mChannel.getChannelBean().getAny_sdk_id(), mChannel.getChannelBean().getAny_app_id(), mChannel.getChannelBean().getAny_merchant_id(), (String) mChannel.getChannelBean().getSDKInfo().get("anyBaseUrl"));
                    mInitState = true;
                    initListener.onSuccess();
                }
            });
            return;
        }
        // Channel results arrive through mChannelAccountListener, which passes them to
        // AccountManager and from there, through mAccountManagerListener, to the game.
        mChannel.login(mActivity, params, mChannelAccountListener);
    }

    public void showBindPhone() {
        LogUtils.d(TAG, "payIncomplete");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        if (!AccountManager.getInstance().getLoginState()) {
            AccountOnFailCallBack(103, 1005, "account has not login");
            return;
        }
        // When the channel does not support a feature, only a Toast is shown and no callback
        // reaches the game. switchAccount, the float view calls, logout and checkRealNameAuth
        // follow the same rule.
        if (isSupport(102)) {
            mChannel.showBindPhone(mActivity);
        } else {
            Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    public void payInit(HashMap<String, Object> params) {
        LogUtils.d(TAG, "payInit");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        LogUtils.d(TAG, params);
        mChannel.payInit(mActivity, params);
    }

    /**
     * Needs both init and a logged-in account. Without login the listener gets 1005 at once;
     * before init it gets nothing.
     */
    public void pay(PayParams params, final PurchaseCallBackListener purchaseCallBackListener) {
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        if (!AccountManager.getInstance().getLoginState()) {
            purchaseCallBackListener.onFailure(1005, "account has not login");
            return;
        }

        // PayParams fields become map entries, then device id, SDK id, channel sub id, channel
        // info and the platform name are added so the order request carries them.
        HashMap<String, Object> hashMap = ObjectUtils.objectToMap(params);
        hashMap.put("deviceId", AnyConfig.getUniquePsuedoID());
        hashMap.put("sdkId", AnyConfig.getAny_sdk_id());
        hashMap.put("channel", mChannel.getSDKSubID());
        hashMap.put("unUsualInfo", mChannel.unUsualInfo());
        hashMap.put("equipmentType", "android");

        // 将全部参数与 extensionInfo 中的字段合并为新的 extensionInfo
        JSONObject object = new JSONObject();
        // Flattens everything into one JSON object. Each top-level entry is copied, and the
        // extensionInfo entry, which must be a JSON string, is parsed and its keys are copied
        // alongside. Example: amount 6 and extensionInfo {"roleId":"7"} give
        // {"amount":6,"roleId":"7",...}. A key found in both places keeps whichever value HashMap
        // iteration writes last.
        for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
            if (!entry.getKey().equals("extensionInfo")) {
                try {
                    object.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // A non-String or malformed extensionInfo throws here. The exception is
                    // printed, and the nested fields are left out of the merged object.
                    JSONObject extensionInfo = new JSONObject((String) entry.getValue());

                    Iterator<String> keys = extensionInfo.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            object.put(key, extensionInfo.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Only extensionInfo is replaced. The other top-level keys stay in the map, so the order
        // request sees them both on their own and inside extensionInfo.
        hashMap.put("extensionInfo", object.toString());

        // The channel pay starts only after an order is created, and it receives the map returned
        // by createOrderId, not the one built here. On failure the code is passed on, but the
        // message is replaced with a fixed text.
        PurchaseManager.getInstance().createOrderId(mActivity, hashMap, new DPSCallBackListener() {
            @Override
            public void onFailure(int code, String errormsg) {
                purchaseCallBackListener.onFailure(code, "create orderId fail");
            }

            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
                // onOrderId receives a fixed text, not the order data itself.
                purchaseCallBackListener.onOrderId("order create sign success");
                mChannel.pay(mActivity, hashMap, new DPSCallBackListener() {
                    @Override
                    public void onFailure(int code, String errormsg) {
                        purchaseCallBackListener.onFailure(code, errormsg);
                    }

                    @Override
                    public void onSuccess(HashMap<String, Object> hashMap) {
                        purchaseCallBackListener.onSuccess();
                    }
                });
            }
        });
    }

    public void payIncomplete(HashMap<String, Object> params) {
        LogUtils.d(TAG, "payIncomplete");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        mChannel.payIncomplete(mActivity, params);
    }

    public void switchAccount() {
        LogUtils.d(TAG, "switchAccount");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        // When no account is logged in, this becomes a switch failure with code 1005, which
        // switchEventCallBack reports as eventType 1004.
        if (!AccountManager.getInstance().getLoginState()) {
            AccountOnFailCallBack(101, 1005, "account has not login");
            return;
        }
        // Switch results come back through mChannelAccountListener and AccountManager, the same
        // way as login results.
        if (isSupport(250)) {
            mChannel.switchAccount(mActivity, mChannelAccountListener);
        } else {
            Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    public void showFloatView() {
        LogUtils.d(TAG, "showFloatView");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        if (isSupport(252)) {
            mChannel.showFloatView(mActivity);
        } else {
            Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    public void hideFloatView() {
        LogUtils.d(TAG, "hideFloatView");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        if (isSupport(253)) {
            mChannel.hideFloatView(mActivity);
        } else {
            Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    public void logout() {
        LogUtils.d(TAG, "logout");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        // When no account is logged in, this is reported as a logout failure with code 1005, which
        // becomes eventType 1007.
        if (!AccountManager.getInstance().getLoginState()) {
            AccountOnFailCallBack(103, 1005, "account has not login");
            return;
        }
        if (isSupport(251)) {
            mChannel.logout(mActivity, mChannelAccountListener);
        } else {
            Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    public void checkRealNameAuth() {
        LogUtils.d(TAG, "checkRealNameAuth");
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        if (isSupport(254)) {
            // No listener is passed, so this class reports nothing back to the game from the
            // real-name check.
            mChannel.checkRealNameAuth(mActivity, null);
        } else {
            Toast.makeText(mActivity, "没有实现该方法", Toast.LENGTH_SHORT).show();
        }
    }

    public void reportData(AnyHashMap<String, Object> hashMap) {
        LogUtils.d(TAG, "reportData");

        // The strawberry_cloud channel, when loaded, receives the data even before init; the
        // current channel receives it only after init.
        Channel ipeSDK = ChannelManager.getInstance().getChannel("strawberry_cloud");
        if (null != ipeSDK) {
            ipeSDK.reportData(mActivity, hashMap);
        }
        if (!getInitState()) {
            LogUtils.d(TAG, "请先初始化");
            return;
        }
        LogUtils.d(TAG, hashMap);
        mChannel.reportData(mActivity, hashMap);
    }

    public String getChannelID() {
        if (null != mChannel) {
            return mChannel.getChannelID();
        }
        return "";
    }

    /**
     * getChannelID needs only a loaded channel, while this one also needs a finished init; both
     * read mChannel.getChannelID().
     */
    public String getChildChannelID() {
        if (!getInitState()) {
            return "";
        }
        return mChannel.getChannelID();
    }

    public String getSdkSource() {
        if (null != mChannel) {
            return mChannel.getSdkSource();
        }
        return "";
    }

    /**
     * Before init, these getters return an empty string or 0 instead of asking the channel.
     */
    public String getDeviceID() {
        if (!getInitState()) {
            return "";
        }
        return mChannel.getDeviceID();
    }

    public int getGameId() {
        if (!getInitState()) {
            return 0;
        }
        return mChannel.getGameId();
    }

    public int getPlayerId() {
        if (!getInitState()) {
            return 0;
        }
        return mChannel.getPlayerId();
    }

    /**
     * Passes a share failure to the last stored share listener as the given error code and
     * message. Without a stored listener, the call returns at once.
     */
    private void callbakShareFail(String tag, int errorCode, String msg) {
        if(shareListener == null){
            return;
        }
        JSONObject dpsInfo = new JSONObject();
        JSONObject channelInfo = new JSONObject();
        HashMap resultHashMap = new HashMap<>();
        try {
            dpsInfo.put("errorCode",errorCode);
            dpsInfo.put("errorMsg",msg);
            resultHashMap.put("cmd", tag);
            resultHashMap.put("eventType", 1001);
            resultHashMap.put("channelCode", -9999);
            resultHashMap.put("dpsInfo", dpsInfo);
            channelInfo.put("activityType","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultHashMap.put("channelInfo", channelInfo);
        shareListener.onFailure(errorCode, msg);
    }

    /**
     * The listener receives a map with cmd set to the tag, eventType 1000, an empty dpsInfo
     * object, and a channelInfo whose activityType is empty.
     */
    private void callbakShareSuccess(String tag) {
        if(shareListener == null){
            return;
        }
        //success
        JSONObject dpsInfo = new JSONObject();
        JSONObject channelInfo = new JSONObject();
        HashMap<String, Object> resultHashMap = new HashMap<>();
        try {
            resultHashMap.put("cmd", tag);
            resultHashMap.put("eventType", 1000);
            resultHashMap.put("dpsInfo", dpsInfo);
            channelInfo.put("activityType","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultHashMap.put("channelInfo", channelInfo);
        shareListener.onSuccess(resultHashMap);
    }

    /**
     * Calls a method by name through reflection. strawberry_cloud is tried with a HashMap
     * signature, then the current channel with an AnyHashMap signature. All exceptions, including
     * a missing method, are only printed, and the listener is not called.
     */
    public void exturnFunction(String methodName, HashMap<String, Object> hashMap, DPSCallBackListener listener) {
        LogUtils.d(TAG, "exturnFunction");
        try {
            // strawberry_cloud is reflected first, whether or not init has run. A missing method
            // there is caught locally, so the second stage still runs.
            Channel chongliSDKSub = ChannelManager.getInstance().getChannel("strawberry_cloud");
            if (null != chongliSDKSub) {
                try {
                    Class[] clazz = new Class[3];
                    clazz[0] = Activity.class;
                    clazz[1] = HashMap.class;
                    clazz[2] = DPSCallBackListener.class;
                    Method method = chongliSDKSub.getClass().getMethod(methodName, clazz);
                    method.invoke(chongliSDKSub, mActivity, hashMap, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!getInitState()) {
                LogUtils.d(TAG, "请先初始化");
                return;
            }

            // Share method names do not go to the channel; they use the system share sheet with
            // the same map and listener.
            if( methodName.equals("shareWithTitle")
                    || methodName.equals("systemShare") ){
                //渠道缺少分享，由sdk全权处理
                systemShare(mActivity, hashMap, listener);
            }else{
                Class[] clazz = new Class[3];
                clazz[0] = Activity.class;
                clazz[1] = AnyHashMap.class;
                clazz[2] = DPSCallBackListener.class;
                // getMethod finds only public methods whose parameter types are exactly Activity,
                // AnyHashMap and DPSCallBackListener. A channel method declared with HashMap
                // instead is not found here.
                Method method = mChannel.getClass().getMethod(methodName, clazz);
                // A plain HashMap is copied into an AnyHashMap for the channel.
                AnyHashMap<String, Object> anyHashMap = new AnyHashMap<>();
                anyHashMap.putAll(hashMap);
                method.invoke(mChannel, mActivity, anyHashMap, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached when storage permission was denied and the system would show no rationale. The
     * positive button reports -3001 to the share listener and then opens this app's system
     * settings page; the negative button reports -3002. Touching outside does not close the
     * dialog.
     */
    private void showPermissionDialog() {
        AlertDialog mAlertDialog = new AlertDialog.Builder(mActivity).create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setMessage(mActivity.getString(DpsResourceUtil.getStringId(mActivity, "dpsanysdk_permission_write")));
        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(DpsResourceUtil.getStringId(mActivity, "dpsanysdk_permission_ok")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                        intent.setData(uri);
                        // The failure is reported before the settings screen opens. Returning from
                        // settings does not restart the share from this dialog.
                        callbakShareFail("shareWithTitle", -3001, "");
                        try {
                            mActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(DpsResourceUtil.getStringId(mActivity, "dpsanysdk_cencel")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbakShareFail("shareWithTitle", -3002, "");
                        dialog.dismiss();
                    }
                });
        mAlertDialog.show();
    }


    /**
     * Builds the dialog inside runOnUiThread, so it is created on the UI thread whichever thread
     * systemShare was called from. Accepting requests WRITE_EXTERNAL_STORAGE with request code
     * 1002, which onRequestPermissionsResult answers by replaying the stored share; declining
     * reports -3002.
     */
    private void showPermissionTipDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog mAlertDialog = new AlertDialog.Builder(mActivity).create();
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setMessage(mActivity.getString(DpsResourceUtil.getStringId(mActivity, "dpsanysdk_tip_permission_write")));
                mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(DpsResourceUtil.getStringId(mActivity, "dpsanysdk_tip_permission_ok")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
                                dialog.dismiss();
                            }
                        });
                mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(DpsResourceUtil.getStringId(mActivity, "dpsanysdk_tip_cencel")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callbakShareFail("shareWithTitle", -3002, "");
                                dialog.dismiss();
                            }
                        });
                mAlertDialog.show();
            }
        });
    }

    @Override
    public void onShareSuccess(int requestCode) {
        // Called back by DpsSystemShareUtil, which receives this object as its listener. Results
        // for other request codes are ignored here.
        if(requestCode == DpsSystemShareUtil.REQUEST_SHARE_TEXT || requestCode == DpsSystemShareUtil.REQUEST_SHARE_IMAGE){
            callbakShareSuccess("shareWithTitle");
        }
    }

    @Override
    public void onShareFail(int requestCode, int errorCode,String msg) {
        if(requestCode == DpsSystemShareUtil.REQUEST_SHARE_TEXT || requestCode == DpsSystemShareUtil.REQUEST_SHARE_IMAGE){
            callbakShareFail("shareWithTitle", errorCode,msg);
        }
    }

    /**
     * The activity, map and listener are stored before they are checked, so a later permission
     * grant can replay the call. Null or empty input returns without notifying the listener. When
     * the permission is held, shareUrl takes priority over imagePath, and imagePath over plain
     * content; otherwise the tip dialog asks for the permission first.
     */
    public void systemShare(Activity context, HashMap<String, Object> shareMap, DPSCallBackListener shareResultListener){
        new DpsSystemShareUtil();
        shareListener = shareResultListener;
        shareActivity = context;
        this.shareMap = shareMap;
        if(context == null || shareMap == null || shareMap.size() == 0){
            return;
        }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    if(shareMap == null || shareMap.size() == 0){
                        callbakShareFail("shareWithTitle", -2002, "HashMap is null!");
                    }else{
                        HashMap<String, Object> params = new HashMap<>();
                        if (shareMap.containsKey("title")) {
                            params.put("title", shareMap.get("title"));
                        }

                        // When shareUrl is present, the text sent is content and URL, or the URL
                        // alone.
                        if (shareMap.containsKey("shareUrl")) {
                            LogUtils.d(TAG, "【shareWithTitle】<shareUrl>");
                            if (shareMap.containsKey("content")) {
                                LogUtils.d(TAG, "【shareWithTitle】<shareUrl> -> ok text+url");
                                // Example: content "Hi" with shareUrl "u" gives the text
                                // "Hi\n\nu"; without content, the text is just "u".
                                params.put("content", shareMap.get("content") + "\n\n" + shareMap.get("shareUrl"));
                            } else {
                                LogUtils.d(TAG, "【shareWithTitle】<> -> ok url");
                                params.put("content", shareMap.get("shareUrl"));
                            }
                            if (params.containsKey("content")) {
                                // A missing title becomes an empty string. A title that is not a
                                // String throws ClassCastException, which the catch below reports
                                // as -1001.
                                String title = shareMap.containsKey("title") ?
                                        (shareMap.containsKey("title") ? (String) shareMap.get("title") : "") : "";
                                new DpsSystemShareUtil().shareText(context, title, (String) params.get("content"), this);
                            } else {
                                callbakShareFail("shareWithTitle", -2002, "分享内容不能为空");
                            }


                        } else if (shareMap.containsKey("imagePath")) {
                            LogUtils.d(TAG, "【shareWithTitle】<shareImage>");
                            if (shareMap.containsKey("imagePath")) {
                                String title = shareMap.containsKey("title") ?
                                        (shareMap.containsKey("title") ? (String) shareMap.get("title") : "") : "";
                                new DpsSystemShareUtil().shareImage(context, title, (String) shareMap.get("imagePath"), this);
                            } else {
                                callbakShareFail("shareWithTitle", -2002, "图片路径不存在");
                            }
                        } else {
                            LogUtils.d(TAG, "【shareWithTitle】<shareText>");
                            // Without a shareUrl or imagePath, content is required; a map holding
                            // only a title fails with -2002.
                            if (shareMap.containsKey("content")) {
                                String title = shareMap.containsKey("title") ?
                                        (shareMap.containsKey("title") ? (String) shareMap.get("title") : "") : "";
                                new DpsSystemShareUtil().shareText(context, title, (String) shareMap.get("content"), this);
                            } else {
                                callbakShareFail("shareWithTitle", -2002, "分享内容不能为空");
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception while building or launching the share becomes error -1001 for
                    // the listener.
                    callbakShareFail("shareWithTitle", -1001, "分享异常");
                    e.printStackTrace();
                }
            } else {
                showPermissionTipDialog();

            }
    }


    /**
     * Unboxes mInitState. The field is only ever assigned true or false, starting with false in
     * the constructor.
     */
    public boolean getInitState() {
        return mInitState;
    }

    // 生命周期部分
    public void onStart() {
        LogUtils.d(TAG, "onStart");
        // Activity lifecycle calls are forwarded only after init, since they pass the stored
        // mActivity to the channel.
        if (!getInitState()) {
            return;
        }
        mChannel.onStart(mActivity);
    }

    /**
     * App-level hooks can run before any Activity exists, so they only need a loaded channel, not
     * a finished init.
     */
    public void onAppCreate(Application application) {
        if (null != mChannel) {
            mChannel.onAppCreate(application);
        }
    }

    public void onAppAttachBaseContext(Application application, Context context) {
        // Loads the channel through initApplication with debug logging on, installs MultiDex, and
        // then lets the channel run its own attach step. Because attachBaseContext runs before the
        // Application's onCreate, mChannel is already set when onAppCreate is called.
        initApplication(application, context, true);
        MultiDex.install(context);
        if (null != mChannel) {
            mChannel.onAppAttachBaseContext(application, context);
        }
    }

    public void onAppConfigurationChanged(Configuration newConfig) {
        if (null != mChannel) {
            mChannel.onAppConfigurationChanged(newConfig);
        }
    }

    public void onAppTerminate() {
        if (null != mChannel) {
            mChannel.onAppTerminate();
        }
    }

    public void onStop() {
        LogUtils.d(TAG, "onStop");
        if (!getInitState()) {
            return;
        }
        mChannel.onStop(mActivity);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onConfigurationChanged");
        if (!getInitState()) {
            return;
        }
        mChannel.onRestoreInstanceState(mActivity, savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onConfigurationChanged");
        if (!getInitState()) {
            return;
        }
        mChannel.onSaveInstanceState(mActivity, outState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d(TAG, "onConfigurationChanged");
        if (!getInitState()) {
            return;
        }
        mChannel.onConfigurationChanged(mActivity, newConfig);
    }

    public void onNewIntent(Intent intent) {
        LogUtils.d(TAG, "onNewIntent");
        if (!getInitState()) {
            return;
        }
        mChannel.onNewIntent(mActivity, intent);
    }

    public void onResume() {
        LogUtils.d(TAG, "onResume");
        if (!getInitState()) {
            return;
        }
        mChannel.onResume(mActivity);
    }

    public void onPause() {
        LogUtils.d(TAG, "onPause");
        if (!getInitState()) {
            return;
        }
        mChannel.onPause(mActivity);
    }

    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        if (!getInitState()) {
            return;
        }
        mChannel.onDestroy(mActivity);
    }

    public void onRestart() {
        LogUtils.d(TAG, "onDestroy");
        if (!getInitState()) {
            return;
        }
        mChannel.onRestart(mActivity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult");
        if (!getInitState()) {
            return;
        }
        // After forwarding to the channel, results for the two share request codes become share
        // callbacks: RESULT_OK counts as success, and anything else fails with -2004 for images or
        // -2001 for text.
        mChannel.onActivityResult(mActivity, requestCode, resultCode, data);
        boolean hasShareResult = false;
        hasShareResult = resultCode == Activity.RESULT_OK;

        if (requestCode == DpsSystemShareUtil.REQUEST_SHARE_IMAGE) {
            if(hasShareResult){
                callbakShareSuccess("shareWithTitle");
            }else{
                callbakShareFail("shareWithTitle",-2004,"Activity is call Fail Image");
            }
        }else if (requestCode == DpsSystemShareUtil.REQUEST_SHARE_TEXT) {
            if(hasShareResult){
                callbakShareSuccess("shareWithTitle");
            }else{
                callbakShareFail("shareWithTitle",-2001,"Activity is call Fail Text");
            }
        }
    }

    /**
     * Code 1002 comes from the share permission tip dialog. On grant, the share is retried with
     * the stored arguments. An empty result array is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.d(TAG, "onRequestPermissionsResult : " + requestCode);
        if (!getInitState()) {
            return;
        }
        // The channel receives every permission result, including empty ones, before the share
        // handling below.
        mChannel.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        // Both cases apply the same denial rule. If the system would still show a rationale, the
        // share fails with -3001; if not, the settings dialog is shown. Only code 1002 replays the
        // share when the permission is granted.
        switch (requestCode) {
            case 1001:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        callbakShareFail("shareWithTitle", -3001, "");
                        break;
                    }
                }
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 用户选择了不再询问，引导到设置页
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog();
                    }
                }
                break;
            case 1002:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Replays with the stored arguments. With the permission now held, systemShare
                    // goes straight to sharing instead of showing the tip dialog again.
                    systemShare(shareActivity,shareMap,shareListener);
                } else {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            callbakShareFail("shareWithTitle", -3001, "");
                            break;
                        }
                    }
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // 用户选择了不再询问，引导到设置页
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showPermissionDialog();
                        }
                    }
                }
                break;
            default:
                break;
        }

    }
}
