/*
 * Bridges the activity webview SDK to local action processors. openWebView initializes the SDK on
 * first use and installs a JS listener that passes each message to dispatchJsAction.
 * dispatchJsAction parses the message, and resolveProcessor picks a processor class by "funcname",
 * or by "type" when funcname is "custom". It creates a new processor for every message and falls
 * back to ActionProcessor.DEFAULT. releaseSdk clears the initialized flag so the next openWebView
 * runs initialization again.
 */
package com.renlano.global.core.moudle.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renlano.activity.ActivityConfig;
import com.renlano.activity.ActivitySDK;
import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.ExtraParamsUtil;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.bean.Header;
import com.renlano.global.core.bean.js_bean.JsResultBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.jsaction.ActionProcessor;
import com.renlano.global.core.moudle.jsaction.BindActionProcessor;
import com.renlano.global.core.moudle.jsaction.EventADActionProcessor;
import com.renlano.global.core.moudle.jsaction.EventActionProcessor;
import com.renlano.global.core.moudle.jsaction.GetProductActionProcessor;
import com.renlano.global.core.moudle.jsaction.GetUserActionProcessor;
import com.renlano.global.core.moudle.jsaction.OpenCenterActionProcessor;
import com.renlano.global.core.moudle.jsaction.OpenElvaActionProcessor;
import com.renlano.global.core.moudle.jsaction.OpenFQASActionProcessor;
import com.renlano.global.core.moudle.jsaction.OpenWebActionProcessor;
import com.renlano.global.core.moudle.jsaction.PayActionProcessor;
import com.renlano.global.core.moudle.jsaction.ShareActionProcessor;
import com.renlano.global.core.moudle.jsaction.SwitchActionProcessor;
import com.renlano.global.core.moudle.jsaction.WeChatPayProcessor;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 活动界面管理类，包含实现活动界面所在需要用到的方法
 */
public class ActivitySdkManager {

    // sdk是否已加载
    private static boolean initialized;

    // 活动中心用户信息处理器
    private static final Class<? extends ActionProcessor> userInfoHandler =
            GetUserActionProcessor.class;

    /**
     * Registered under the "gameAddCash" key.
     */
    private static final Class<? extends ActionProcessor> gameAddCashHandler =
            PayActionProcessor.class;

    // 商品列表
    private static final Class<? extends ActionProcessor> productListHandler =
            GetProductActionProcessor.class;

    // 账号切换
    private static final Class<? extends ActionProcessor> switchAccountHandler =
            SwitchActionProcessor.class;

    private static final Class<? extends ActionProcessor> openAccountCenterHandler =
            OpenCenterActionProcessor.class;

    // 绑定
    private static final Class<? extends ActionProcessor> bindAccountHandler =
            BindActionProcessor.class;

    // 分享
    private static final Class<? extends ActionProcessor> shareMessageHandler =
            ShareActionProcessor.class;

    // 打开专业客服elva
    private static final Class<? extends ActionProcessor> openAiHelpElvaHandler =
            OpenElvaActionProcessor.class;

    private static final Class<? extends ActionProcessor> openAiHelpFaqsHandler =
            OpenFQASActionProcessor.class;

    // 广告行为统计上报处理器
    private static final Class<? extends ActionProcessor> trackEventAdHandler =
            EventADActionProcessor.class;

    // 事件行为统计上报处理器
    private static final Class<? extends ActionProcessor> sdkTrackEventHandler =
            EventActionProcessor.class;

    // 跳转浏览器
    private static final Class<? extends ActionProcessor> openWebUrlHandler =
            OpenWebActionProcessor.class;

    private static final Class<? extends ActionProcessor> wechatPayHandler =
            WeChatPayProcessor.class;

    /**
     * 已注册的handler类，除了默认的{@link ActionProcessor#DEFAULT} 所有handler都应该定义在这里
     */
    private static HashMap<String, Class<? extends ActionProcessor>> resolvedHandlers;


    /**
     * 根据funcname或type查找并实例化对应的处理器
     */
    @NonNull
    private static ActionProcessor resolveProcessor(String funcName, String payType) {
        // Keys come from getHandlerRegistry, and any of them can be reached either by funcname
        // directly or through type under "custom".
        Class<? extends ActionProcessor> processorCls;
        HashMap<String, Class<? extends ActionProcessor>> handlerRegistry = getHandlerRegistry();
        // Example: {"funcname":"custom","type":"wechatPay"} resolves to WeChatPayProcessor;
        // {"funcname":"getUserMes"} resolves to GetUserActionProcessor.
        if ("custom".equals(funcName)) { // 自定义行为，按type区分
            processorCls = handlerRegistry.get(payType);
        } else { // 其他行为
            processorCls = handlerRegistry.get(funcName);
        }
        ActionProcessor processor = ActionProcessor.DEFAULT; // 未注册的行为返回默认处理器
        if (processorCls != null) {
            try {
                // Needs an accessible no-arg constructor; if creation fails the error is logged
                // and DEFAULT is returned, so callers always get a non-null processor.
                processor = processorCls.newInstance();
            } catch (Exception e) {
                Logger.w2("--ActivitySDKManager--processor error : " + e.getMessage());
            }
        }

        return processor;
    }

    public static String createJsResultJson(int resultCode, String errMsg) {
        // The third field is always an empty string; only the code and message vary.
        JsResultBean result = new JsResultBean(resultCode, errMsg, "");
        String jsResultJson = JsonUtils.toJson(result);
        Logger.info("--ActivitySDKManager--createJsResultJson = " + jsResultJson);
        return jsResultJson;
    }

    /**
     * 关闭活动界面
     */
    public static void closeSdk() {
        ActivitySDK.getInstance().close();
    }

    /**
     * 打开活动webview
     *
     * @param context
     */
    public static void openWebView(Activity context, ActivityConfig.Builder builder, String url, boolean isActivity) {
        // Only the no-builder path turns auto-login off in the session state.
        if (builder == null) {
            SdkSessionState.getInstance().setAutoLogin(false);
            builder = new ActivityConfig.Builder();
        }
        // The builder is applied only on first initialization; later calls ignore their builder
        // until releaseSdk resets the flag.
        if (!initialized) { // sdk未初始化过，进行初始化
            initSdk(context, builder);
        }
        if (isActivity) {
            // Common parameters are appended only for activity pages; other URLs are shown
            // unchanged.
            url = ExtraParamsUtil.appendParams(url); // 拼接公共参数
        }
        Logger.info("--ActivitySDKManager--open Activity : templateUrl is " + url);
        // Runs even when initSdk returned early because the SDK classes were missing.
        ActivitySDK.getInstance().showWebViewWithUrl(context, url);
    }

    private static void initSdk(Context activity, ActivityConfig.Builder builder) {
        try {
            // If the SDK classes are absent, this returns early and leaves initialized false, so
            // the next openWebView tries again.
            Class.forName("com.renlano.activity.ActivityConfig");
        } catch (ClassNotFoundException e) {
            Logger.w2("--ActivitySDKManager--\nActivitySDK does not exist\n" + e);
            return;
        }
        // The header is encoded once at initialization, so later header changes reach the webview
        // only after releaseSdk and a new openWebView.
        String headerEncodeStr = ExtraParamsUtil.encodeHeader(Header.getHeaderJson()); // 请求头参数

        // 覆盖builder已设置的action监听器
        builder.setOnJsActionListener(new ActivitySDK.OnJsActionListener() {
            @Override
            public void onJsAction(String actionJson, ResultCallBack resultCallBack) {
                // Captures the context from the first initialization, so every later action uses
                // it until the SDK is released and opened again.
                ActivitySdkManager.dispatchJsAction(activity, actionJson, resultCallBack);
            }
        }).addSignInfo(ResourceUtil.getString(activity, "appId"), ResourceUtil.getString(activity, "game_key"))
                .addHeadInfo("X-Client-Data", headerEncodeStr)
                .setOnWebCloseListener(new ActivitySDK.OnWebCloseListener() {
                    @Override
                    public void onWebClose() {
                        // 通知已注册的回调网页已关闭
                        if (SdkSessionState.getInstance().getActivityDetailCallback() != null) {
                            SdkSessionState.getInstance().getActivityDetailCallback().onWebClose();
                        }
                    }
                }).setDebug(false);
        ActivitySDK.getInstance().init(builder.build());
        // Set only after init() returns, so a throwing init leaves the flag false.
        initialized = true;
    }


    public static void dispatchJsAction(Context context, String action, ResultCallBack resultCallBack) {
        Logger.w2("--ActivitySDKManager--" + action);
        ActionProcessor processor;
        // An empty action answers code -1 immediately and never reaches a processor.
        if (TextUtils.isEmpty(action)) {
            resultCallBack.onResult(createJsResultJson(-1, "参数错误"));
            Logger.w2("--ActivitySDKManager--action is empty!!");
            return;
        }
        JSONObject jsonObject;
        try {
            // Malformed JSON answers code -1 with a parse-failure message.
            jsonObject = new JSONObject(action);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallBack.onResult(createJsResultJson(-1, "json解析失败"));
            return;
        }
        // optString returns "" for a missing key, which matches no registry entry and yields
        // DEFAULT.
        String funcName = jsonObject.optString("funcname");
        String payType = jsonObject.optString("type"); // 用于自定义行为的区分
        processor = resolveProcessor(funcName, payType);
        // The processor gets the raw JSON string, not the parsed object, and is responsible for
        // calling resultCallBack.
        processor.processAction(context, action, resultCallBack);
    }

    /**
     * 释放资源
     */
    public static void releaseSdk() {
        ActivitySDK.getInstance().release();
        // Reset after release so the next openWebView builds a fresh configuration.
        initialized = false;
    }

    /**
     * 登记注册表，集中管理处理器
     */
    private synchronized static HashMap<String, Class<? extends ActionProcessor>> getHandlerRegistry() {
        // synchronized, so concurrent first calls build the 13-entry map only once.
        if (resolvedHandlers == null) { // 第一次使用时进行注册
            resolvedHandlers = new HashMap<>(12);
            resolvedHandlers.put("getUserMes", userInfoHandler);
            resolvedHandlers.put("gameAddCash", gameAddCashHandler);
            resolvedHandlers.put("getProductList", productListHandler);
            resolvedHandlers.put("switchAccount", switchAccountHandler);
            resolvedHandlers.put("openAccountCenter", openAccountCenterHandler);
            resolvedHandlers.put("bindAccount", bindAccountHandler);
            resolvedHandlers.put("shareMessage", shareMessageHandler);
            resolvedHandlers.put("openAIHelpElva", openAiHelpElvaHandler);
            resolvedHandlers.put("openAIHelpFAQS", openAiHelpFaqsHandler);
            resolvedHandlers.put("trackEventAD", trackEventAdHandler);
            resolvedHandlers.put("sdkTrackEvent", sdkTrackEventHandler);
            resolvedHandlers.put("openWebURL", openWebUrlHandler);
            resolvedHandlers.put("wechatPay", wechatPayHandler);
        }
        return resolvedHandlers;
    }

}
