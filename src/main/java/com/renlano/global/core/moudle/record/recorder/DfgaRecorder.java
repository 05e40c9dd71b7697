package com.renlano.global.core.moudle.record.recorder;

import androidx.annotation.NonNull;

import com.renlano.framework.base.device.MiitSDKListener;

import java.util.Map;

/**
 * DFGA埋点上报接口
 */
public interface DfgaRecorder {

    /**
     * DFGA上报-点击设备管理按钮
     */
    void reportClickDeviceButton();

    /**
     * DFGA上报-点击条款按钮
     */
    void reportClickTermsButton();

    /**
     * DFGA上报-点击帮助按钮
     */
    void reportClickHelpButton();

    /**
     * Reports "showBindView" with only the version code attached, the same way as the other
     * parameterless click and view reports.
     */
    void reportShowBindView();

    /**
     * DFGA上报-打开设备管理界面
     */
    void reportOpenDeviceView();

    //callgetLocalLanguages / 调用获取本地语言

    /**
     * DFGA上报-获取本地语言
     */
    void reportGetLocalLanguages();

    //callsetLanguage / 调用设置语言

    /**
     * DFGA上报-设置语言
     */
    void reportSetLanguage();

    //callopenUserCenterBySdkView / 调用打开用户中心

    /**
     * DFGA上报-打开用户中心
     */
    void reportOpenUserCenter();

    //calllogout / 调用登出

    /**
     * DFGA上报-登出
     */
    void reportLogout();

    //callgetUserInfo / 调用获取用户信息

    /**
     * DFGA上报-获取用户信息
     */
    void reportGetUserInfo();

    //callgetDeviceTokens / 调用获取设备Token

    /**
     * DFGA上报-获取设备Token
     */
    void reportGetDeviceTokens();

    //callloginByGame / 调用游戏登录

    /**
     * DFGA上报-游戏调用登录
     */
    void reportLoginByGame();

    //callguestLoginByGame / 调用游戏游客登录

    /**
     * DFGA上报-游戏调用游客登录
     */
    void reportGuestLoginByGame();

    //callnewGuestLoginByGame / 调用游戏新游客登录

    /**
     * DFGA上报-游戏调用新游客登录
     */
    void reportNewGuestLoginByGame();

    //callthirdLoginByGame / 调用游戏第三方登录

    /**
     * DFGA上报-游戏调用第三方登录
     */
    void reportThirdLoginByGame();

    //callguestBindThirdByGame / 调用游戏游客绑定第三方

    /**
     * DFGA上报-游戏调用游客绑定第三方
     */
    void reportGuestBindThirdByGame();

    //callcheckThirdUserByGame / 调用游戏第三方账号验证

    /**
     * DFGA上报-游戏调用第三方账号验证
     */
    void reportCheckThirdUserByGame();

    //callopenPPTipsByGame / 调用游戏打开PP提示

    /**
     * DFGA上报-游戏调用打开PP提示
     */
    void reportOpenPpTipsByGame();

    //callopenTermsByGame / 调用游戏打开条款

    /**
     * DFGA上报-游戏调用打开条款
     */
    void reportOpenTermsByGame();

    //openHelpView / 打开帮助界面

    /**
     * DFGA上报-打开帮助界面
     */
    void reportOpenHelpView();

    //callopenAIHelpFAQS / 调用打开AI帮助-FAQS

    /**
     * DFGA上报-调用打开AI帮助-FAQS
     */
    void reportOpenAiHelpFaqs();

    //callopenAIHelpElva / 调用打开AI帮助-Elva

    /**
     * DFGA上报-调用打开AI帮助-Elva
     */
    void reportOpenAiHelpElva();

    /**
     * DFGA上报-点击其他设置按钮
     */
    void reportClickOtherSettingsButton();

    //openOtherSettingsView / 打开其他设置界面

    /**
     * DFGA上报-打开其他设置界面
     */
    void reportOpenOtherSettingsView();

    //clickDeleteAccountButtonOnOtherSettingsView / 在其他设置界面点击删除账户按钮

    /**
     * DFGA上报-在其他设置界面点击删除账户按钮
     */
    void reportClickDeleteAccountButton();

    //clickRestoreAccountButtonOnRestoreAccountView / 在恢复账户界面点击恢复账户按钮

    /**
     * DFGA上报-在恢复账户界面点击恢复账户按钮
     */
    void reportClickRestoreAccountButton();

    /**
     * DFGA上报-重启
     */
    void reportRestart();

    /**
     * DFGA初始化接口
     *
     * @param listener 监听器
     */
    void initSdk(@NonNull MiitSDKListener listener);

    /**
     * DFGA上报-sdk登录
     *
     * @param uid 用户id
     */
    void reportLoginSdk(String uid);

    /**
     * DFGA上报-通用，附带当前用户uid
     *
     * @param eventName 哪一步
     * @param params    参数
     */
    void reportEvent(String eventName, Map<String, String> params);

    /**
     * DFGA上报-事件结果
     *
     * @param eventName 哪一步
     * @param result    结果
     */
    void reportSdkResult(String eventName, String result);

    /**
     * DFGA网络错误上报
     *
     * @param url            接口地址
     * @param errorCode      错误码
     * @param uploadBaseInfo 携带通用参数
     */
    void reportNetworkErrorCode(String url, String errorCode, Map<String, String> uploadBaseInfo);

    /**
     * DFGA上报-登录成功
     *
     * @param type     登录类型
     * @param uid      用户id
     * @param loginWay 代表登录方式
     */
    void reportLoginSuccess(String type, String uid, String loginWay);

    /**
     * @param url       接口地址
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     * @param jsonObj   携带参数
     */
    void reportNetworkError(String url, String errorCode, String errorMsg, Map<String, String> jsonObj);

    /**
     * 订单确认上报
     */
    void reportConformOrder(String type, String productId, String uid, String result, String errorMsg);

    /**
     * 支付
     */
    void reportPay(String type, String productId, String uid, String orderId, String result, String errorMsg);

    //clickDeleteNowButtonOnRestoreAccountView   在恢复账户界面点击立即删除按钮

    /**
     * DFGA-上报点击立即删除按钮
     */
    void reportClickDeleteNowButton();

    //clickSetMigrateCodeButton   点击设置迁移码按钮
    void reportClickSetMigrateCode();

    //clickSaveButtonOnMigrateCodeView   在迁移码界面点击保存按钮
    void reportClickSaveMigrateCode();

    //clickLoginButtonOnMigrateCodeLoginView   在迁移码登录界面点击登录按钮
    void reportClickLoginMigrateCode();

    //clickLoginButtonOnMigrateCodeLoginTipsView   在迁移码登录提示界面点击登录按钮
    void reportClickLoginMigrateCodeTips();

    //clickCancelButtonOnMigrateCodeLoginTipsView   在迁移码登录提示界面点击取消按钮
    void reportClickCancelMigrateCodeTips();

    //clickPPTipsOnLoginPage   登录界面点击PP条款

    /**
     * DFGA-登录页面上报PP点击
     */
    void reportClickPpTipsOnLogin();

    //getObb   获取Obb

    /**
     * DFGA-上报获取OBB
     */
    void reportGetObb();

    //obbMatch   Obb匹配上

    /**
     * DFGA-上报OBB匹配成功
     */
    void reportObbMatch();

    //startSDK   开始SDK

    /**
     * DFGA-上报开始SDK
     */
    void reportStartSdk();

    //New_Login   新登录事件

    /**
     * DFGA-上报-新登录事件
     */
    void reportNewLogin(String uid);

    /**
     * DFGA上报-自定义事件
     */
    void reportEventWithParams(String eventName, Map<String, String> params);

    /**
     * DFGA上报-打开新游客界面
     */
    void reportShowNewGuest(String type, String uid);

    /**
     * DFGA上报-登录失败
     */
    void reportLoginFail(String type, String loginWay, String error);

    /**
     * DFGA-上报-消耗订单
     */
    void reportDeleteOrder(String type, String productId, String uid, String orderId, String result, String errorCode);

    /**
     * DFGA-开始游戏
     */
    void reportStartGame();

    /**
     * DFGA-点击事件
     */
    void reportClickEventByName(String eventName);

    /**
     * DFGA-点击取消按钮
     */
    void reportClickCancel(String type, String uid);

    /**
     * DFGA-点击创建按钮
     */
    void reportClickCreate(String type, String uid, String result);

    /**
     * DFGA-慢请求上报
     *
     * @param url
     * @param params
     */
    void reportSlowRequest(String url, Map<String, String> params);

    /**
     * DFGA-上报开始登录
     */
    void reportLoginBegin();

    //clickDeleteDeviceButton    点击删除按钮

    /**
     * DFGA-上报点击删除按钮
     *
     * @param result 点击结果
     */
    void reportClickDeleteDevice(String result);

    //openTermsSubpageView   打开条款子页面

    /**
     * 上报打开条款子页面
     *
     * @param url    页面
     * @param result 结果
     */
    void reportOpenTermsSubpage(String url, String result);

    /**
     * DFGA-查询商品失败上报
     *
     * @param type    渠道类型
     * @param products 商品列表
     * @param reason  错误码
     */
    void reportQueryProductError(String type, String products, String reason);

    /**
     * 上报展示条款提示
     */
    void reportShowTermsTips();

    //callShareOtherPlatforms    调用分享到其他平台

    /**
     * DFGA-调用分享到其他平台
     *
     * @param type 类型
     */
    void reportCallShareOtherPlatforms(String type);

    /**
     * DFGA-上报分享到其他平台结果
     *
     * @param platform 平台
     * @param result   结果
     */
    void reportShareOtherPlatformsResult(String platform, String result);

    /**
     * 补单
     */
    void reportSupplementOrder(String type, String productId, String uid);

    /**
     * DFGA-点击进入游戏按钮
     */
    void reportClickEnterGame();

    //agreePushTerms  同意推送条款

    /**
     * DFGA-同意推送条款
     */
    void reportAgreePushTerms(String uid);

    /**
     * 简短接口报错日志
     *
     * @param url       接口地址
     * @param errorCode 错误码
     */
    void reportNetworkErrorShort(String url, String errorCode);

    /**
     * DFGA-查询未消耗订单失败上报
     *
     * @param type      渠道类型
     * @param productId 商品id
     * @param error     错误信息
     */
    void reportQueryNoConsumeError(String type, String productId, String error);

    /**
     * DFGA-点击全部同意上报
     */
    void reportClickAgreeAll();

    /**
     * 不同意推送条款
     */
    void reportDisagreePushTerms(String uid);

    //openTermsViewWhenLogin   打开条款界面

    /**
     * DFGA-登录时点击条款
     *
     * @param url    链接
     * @param result 结果
     */
    void reportOpenTermsViewWhenLogin(String url, String result);

    /**
     * DFGA-慢支付上报
     *
     * @param type      渠道类型
     * @param productId 产品id
     * @param uid       用户id
     */
    void reportSlowPayToFlexion(String type, String productId, String uid);

    /**
     * DFGA-展示登录界面上报
     */
    void reportShowLoginView();

//    obbUnmatch obb匹配失败

    /**
     * DFGA-上报OBB匹配失败
     *
     * @param reason 错误原因
     */
    void reportObbUnmatch(String reason);

//    getAdid  获取google ad id

    /**
     * DFGA-上报获取adId
     *
     * @param adid 广告id
     * @param time 时间
     */
    void reportGetAdid(String adid, String time);

//openPhoneLoginView 打开手机登录界面

    /**
     * DFGA-上报手机号登录事件
     */
    void reportOpenPhoneLoginView();

    //beginGetProductsToHuawei 开始获取商品信息(华为)
    //beginGetProductsToFlexion 开始获取商品信息(Flexion)

    /**
     * DFGA-开始获取商品列表
     *
     * @param type     渠道类型
     * @param products 商品列表
     */
    void reportBeginGetProducts(String type, String products);

//clickAreaButtonOnPhoneLoginView 在手机登录界面点击区号按钮

    /**
     * DFGA-在手机登录界面点击区号按钮
     */
    void reportClickAreaPhoneLogin();

    //finishGetProductsToHuawei 完成获取商品信息(华为)
    //finishGetProductsToFlexion 完成获取商品信息(Flexion）

    /**
     * DFGA-完成获取商品列表
     *
     * @param type     渠道类型
     * @param products 商品列表
     */
    void reportFinishGetProducts(String type, String products);

//clickSendButtonOnPhoneLoginView 在手机登录界面点击发送按钮

    /**
     * DFGA-在手机登录界面点击发送按钮
     */
    void reportClickSendPhoneLogin();

    //invalidProductIdToHuawei 无效商品(华为)
    //invalidProductIdToFlexion 无效商品(Flexion)

    /**
     * DFGA-无效商品id
     *
     * @param type     渠道类型
     * @param products 商品列表
     */
    void reportInvalidProductId(String type, String products);

//clickLoginButtonOnPhoneLoginView  在手机登录界面点击登录按钮

    /**
     * DFGA-在手机登录界面点击登录按钮
     */
    void reportClickLoginPhoneLogin();

//openPhoneBindingView  打开手机绑定界面

    /**
     * DFGA-打开手机绑定界面
     */
    void reportOpenPhoneBinding();

//clickAreaButtonOnPhoneBingingView  在手机绑定界面点击区号按钮

    /**
     * DFGA-在手机绑定界面点击区号按钮
     */
    void reportClickAreaPhoneBinding();

//clickSendButtonOnPhoneBindingView  在手机绑定界面点击发送按钮

    /**
     * DFGA-在手机绑定界面点击发送按钮
     */
    void reportClickSendPhoneBinding();

//clickLoginButtonOnPhoneBindingView  在手机绑定界面点击登录按钮

    /**
     * DFGA-在手机绑定界面点击登录按钮
     */
    void reportClickLoginPhoneBinding();

//showFastLoginView  展示快速登录界面

    /**
     * DFGA-展示快速登录界面
     */
    void reportShowFastLogin();

//openFastLoginListView  打开快速登录类型选择页面

    /**
     * DFGA-打开快速登录类型选择页面
     */
    void reportOpenFastLoginList();

//clickFastLoginButton  点击快速登录按钮

    /**
     * DFGA-点击快速登录按钮
     */
    void reportClickFastLogin();

//clickFastOtherLoginButton  点击快速登录-其他方式登录

    /**
     * DFGA-点击快速登录-其他方式登录
     */
    void reportClickFastOtherLogin();

//clickDeleteTokenButton  点击删除账号按钮

    /**
     * DFGA-点击删除账号按钮
     */
    void reportClickDeleteToken();

//clickNewLoginButton  点击新用户登录按钮

    /**
     * DFGA-点击新用户登录按钮
     */
    void reportClickNewLogin();

//showUserCenterView  展示用户中心界面

    /**
     * DFGA-展示用户中心界面
     */
    void reportShowUserCenter();

//clickChangeAccountButton  点击切换账号功能

    /**
     * DFGA-点击切换账号功能
     */
    void reportClickChangeAccount();

//clickBindAccountButton  点击账号绑定功能
    /**
     * DFGA-点击账号绑定功能
     */
    void reportClickBindAccount();

//clickNewGuestButton  点击创建新游客账号功能

    /**
     * DFGA-点击创建新游客账号功能
     */
    void reportClickNewGuest();
}
