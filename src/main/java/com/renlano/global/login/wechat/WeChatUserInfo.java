/*
 * Gson model of the WeChat userinfo reply; only nickname, avatar URL and unionid have getters, and
 * the remaining fields are read only by toString.
 */
package com.renlano.global.login.wechat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeChatUserInfo {

    @Expose
    @SerializedName("openid")
    private String openId;

    @Expose
    @SerializedName("nickname")
    private String nickname;

    /**
     * Kept as the raw integer from the reply, with no mapping applied.
     */
    @Expose
    @SerializedName("sex")
    private int sex;

    @Expose
    @SerializedName("province")
    private String province;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("country")
    private String country;

    /**
     * Passed through unchanged as the login avatar.
     */
    @Expose
    @SerializedName("headimgurl")
    private String headImgUrl;

    /**
     * WeChatLoginPlatform treats a non-empty value as success and uses it as the login id.
     */
    @Expose
    @SerializedName("unionid")
    private String unionId;

    @Expose
    @SerializedName("privilege")
    private List<String> privilege;

    public String getNickname() {
        return nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getUnionId() {
        return unionId;
    }

    @Override
    public String toString() {
        return "WXUserInfo{" +
                "openid='" + openId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", headimgurl='" + headImgUrl + '\'' +
                ", unionid='" + unionId + '\'' +
                ", privilege=" + privilege +
                '}';
    }
}
