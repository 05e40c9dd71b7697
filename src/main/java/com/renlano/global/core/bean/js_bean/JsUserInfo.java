/*
 * The fields a page's user query receives, filled one by one through setters; extraJSONInfo is a
 * Gson JsonObject.
 */
package com.renlano.global.core.bean.js_bean;

import com.google.gson.JsonObject;
import com.renlano.global.core.bean.UserInfo;

import java.util.List;

import lombok.Setter;

/**
 * The user and role a web page asks for (JS getUserMes).
 */
@Setter
public class JsUserInfo {
    private String uid;
    private String token;
    private String loginType;
    /**
     * There is no plain setter. setThirdUsersImmutable stores the list it is given, not a copy, so
     * later changes to that list show here.
     */
    @Setter(lombok.AccessLevel.NONE)
    private List<UserInfo.ThirdUser> thirdUsers;
    private String roleId;
    private String serverId;
    private String vip;
    private String level;
    private String offlineTime;
    private JsonObject extraJSONInfo;
    private String appId;
    private String timediff;

    public void setThirdUsersImmutable(List<UserInfo.ThirdUser> thirdUsers) {
        this.thirdUsers = thirdUsers;
    }
}
