/*
 * Gson model of the WeChat access-token reply, which WeChatLoginPlatform checks for a non-empty
 * access token and then uses, with openid, to build the userinfo request.
 */
package com.renlano.global.login.wechat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccessTokenInfo {

    @Expose
    @SerializedName("access_token")
    private String accessToken;

    /**
     * Only read by toString; token expiry is not checked anywhere in these files.
     */
    @Expose
    @SerializedName("expires_in")
    private long expiresIn;

    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    @Expose
    @SerializedName("openid")
    private String openId;

    @Expose
    @SerializedName("scope")
    private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public String toString() {
        return "AccessTokenInfo{" +
                "access_token='" + accessToken + '\'' +
                ", expires_in=" + expiresIn +
                ", refresh_token='" + refreshToken + '\'' +
                ", openid='" + openId + '\'' +
                ", scope='" + scope + '\'' +
                '}';
    }
}
