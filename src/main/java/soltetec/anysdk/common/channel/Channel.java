/*
 * Base for every channel: subclasses supply the SDK-specific init, login, logout, pay, account
 * switch, exit and real-name steps, and inherit do-nothing defaults for the rest. ChannelManager
 * creates a subclass by reflection, attaches its ChannelBean and then calls initChannel with the
 * bean's SDKInfo, so reads of the bean only give real values after loading. Result listeners may
 * be null, and handleOnSuccess and handleOnFailure skip them in that case. Game and player IDs are
 * read from shared caches and fall back to 0 rather than failing.
 */
package soltetec.anysdk.common.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import soltetec.anysdk.api.account.AccountManager;
import soltetec.anysdk.api.account.bean.AccountBean;
import soltetec.anysdk.common.base.cache.BaseCache;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

/**
 * 渠道的基类。ChannelManager 按配置创建渠道并调用 initChannel；渠道没有实现的功能在这里是默认行为
 */
public abstract class Channel {

    /**
     * Uses the runtime subclass name, so logs from the default methods name the concrete channel.
     */
    private final String TAG = getClass().getSimpleName();
    private ChannelBean mChannelBean;

    public abstract void init(Activity activity, HashMap<String, Object> extraMap, DPSCallBackListener globalListener,
                              DPSCallBackListener initListener);

    protected abstract void initChannel(HashMap<String, String> param);

    public abstract void login(Activity activity, HashMap<String, Object> params, DPSCallBackListener listener);

    public abstract void logout(Activity activity, DPSCallBackListener listener);

    public abstract void pay(Activity activity, HashMap<String, Object> payMap, DPSCallBackListener listener);

    public abstract String getChannelID();

    /**
     * Package-private, so only classes in this package, such as ChannelManager, attach the bean;
     * until then getSdkSource returns an empty string.
     */
    void setChannelBean(ChannelBean channelBean) {
        mChannelBean = channelBean;
    }

    public ChannelBean getChannelBean() {
        return mChannelBean;
    }

    protected void handleOnSuccess(DPSCallBackListener listener, HashMap<String, Object> outParams) {
        if (listener != null) {
            listener.onSuccess(outParams);
        }
    }

    protected void handleOnFailure(DPSCallBackListener listener, int code, String msg) {
        if (listener != null) {
            listener.onFailure(code, msg);
        }
    }

    public void initEnter(Activity activity, HashMap<String, Object> extraMap) {
    }

    /**
     * Answers false for every function ID unless a subclass overrides it.
     */
    public boolean isSupport(int functionId) {
        return false;
    }

    public abstract void switchAccount(Activity activity, DPSCallBackListener listener);

    public abstract void exit(Activity activity, DPSCallBackListener listener);

    public abstract void checkRealNameAuth(Activity activity, DPSCallBackListener listener);

    /**
     * These optional features do nothing by default beyond a debug log line, which LogUtils prints
     * only in debug mode.
     */
    public void showBindPhone(Activity activity) {
        LogUtils.d(TAG, "showBindPhone is not supported");
    }

    public void payInit(Activity activity, HashMap<String, Object> params) {
        LogUtils.d(TAG, "payInit is not supported");
    }

    public void payIncomplete(Activity activity, HashMap<String, Object> params) {
        LogUtils.d(TAG, "payIncomplete is not supported");
    }

    public void showFloatView(Activity activity) {
        LogUtils.d(TAG, "showFloatView is not supported");
    }

    public void hideFloatView(Activity activity) {
        LogUtils.d(TAG, "hideFloatView is not supported");
    }

    public void reportData(Activity activity, AnyHashMap<String, Object> data) {
        LogUtils.d(TAG, "reportData is not supported");
    }

    /**
     * The name of the channel in the channel config.
     */
    public String getSdkSource() {
        return mChannelBean == null ? "" : mChannelBean.getName();
    }

    public String getSDKSubID() {
        return getChannelID();
    }

    public String unUsualInfo() {
        return "";
    }

    public String getDeviceID() {
        return "";
    }

    /**
     * The game id that the game stored in BaseCache, 0 when it is not a number.
     */
    public int getGameId() {
        // Parses whatever BaseCache holds under "game_id" through toInt, so "42" gives 42.
        return BaseCache.getInstance() == null ? 0 : toInt(BaseCache.getInstance().get("game_id"));
    }

    /**
     * The uid of the logged-in account, 0 without a login or for a uid that is not a number.
     */
    public int getPlayerId() {
        AccountBean accountBean = AccountManager.getInstance().getAccountBean();
        return accountBean == null ? 0 : toInt(accountBean.getUid());
    }

    /**
     * Empty or null gives 0 without parsing; otherwise the value is trimmed and parsed, so " 7 "
     * gives 7, while "7a" or a number past the int range throws and gives 0.
     */
    private static int toInt(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The application and activity hooks below are empty, so a subclass overrides only the
     * callbacks its SDK needs.
     */
    public void onAppAttachBaseContext(Application application, Context context) {
    }

    public void onAppCreate(Application application) {
    }

    public void onAppConfigurationChanged(Configuration newConfig) {
    }

    public void onAppTerminate() {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
