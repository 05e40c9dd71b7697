/*
 * Holds the JSON reply of the token endpoint that HwLoginPlatform posts an authorization code to.
 * Gson fills the four fields by their serialized key names, and only the access token is read
 * back, through getAccessToken.
 */
package com.renlano.global.login.huawei;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 在线请求的accessToke
 *
 */
public final class HwAccessToken {

    /**
     * This is the one value passed on to the login result.
     */
    @Expose
    @SerializedName("access_token")
    private String accessToken;

    @Expose
    @SerializedName("id_token")
    private String idToken;

    @Expose
    @SerializedName("scope")
    private String scope;

    @Expose
    @SerializedName("token_type")
    private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "HwAccessToken{"
                + "accessToken='" + accessToken + '\''
                + ", idToken='" + idToken + '\''
                + ", scope='" + scope + '\''
                + ", tokenType='" + tokenType + '\''
                + '}';
    }
}
