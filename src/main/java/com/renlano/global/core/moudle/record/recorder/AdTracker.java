package com.renlano.global.core.moudle.record.recorder;

import java.util.Map;

/**
 * 广告归因统计接口
 */
public interface AdTracker {
    /**
     * 初始化SDK
     */
    void initSdk();

    /**
     * 跟踪-登陆
     *
     * @param uid 用户ID
     */
    void trackLogin(String uid);

    /**
     * 跟踪-注册
     *
     * @param uid                用户ID
     * @param registrationMethod 注册方式
     */
    void trackRegistration(String uid, String registrationMethod);

    /**
     * 跟踪-首次支付
     *
     * @param uid      用户ID
     * @param roleId   角色ID
     * @param serverId 服务器ID
     */
    void trackFirstPay(String uid, String roleId, String serverId);

    /**
     * 跟踪-带角色信息的事件
     *
     * @param uid       用户ID
     * @param roleId    角色ID
     * @param serverId  服务器ID
     * @param contentId 内容ID
     * @param currency  支付币种
     */
    void trackRoleEvent(String uid, String roleId, String serverId, String contentId, String currency);

    /**
     * 跟踪-指定事件
     *
     * @param eventName 事件名
     * @param params    参数
     */
    void trackEvent(String eventName, Map<String, Object> params);

    /**
     * 追踪-open事件
     */
    void trackOpen();

    /**
     * 跟踪-新登录
     *
     * @param uid 用户ID
     */
    void trackNewLogin(String uid);

    /**
     * 跟踪-购买
     *
     * @param uid       用户ID
     * @param roleId    角色id
     * @param serverId  服务器id
     * @param contentId 内容id
     * @param currency  币种
     */
    void trackPurchaseEvent(String uid, String roleId, String serverId, String contentId, String currency);


    /**
     * 跟踪-自定事件，附带当前用户uid
     *
     * @param eventName 事件名
     * @param params    参数
     */
    void trackEventWithUser(String eventName, Map<String, String> params);

    /**
     * FB跟踪-发起结账
     *
     * @param uid       用户ID
     * @param roleId    角色id
     * @param serverId  服务器id
     * @param contentId 内容id
     * @param currency  币种
     */
    void trackFbPurchase(String uid, String roleId, String serverId, String contentId, String currency);

    /**
     * 跟踪-附带版本号的事件
     *
     * @param eventName 事件名
     * @param params    参数
     */
    void trackEventWithVersion(String eventName, Map<String, Object> params);
}
