/*
 * Gson model of a WeChat error body; its toString text becomes the failure exception message in
 * WeChatLoginPlatform.
 */
package com.renlano.global.login.wechat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WxErrorResponse {

    @Expose
    @SerializedName("errcode")
    private int errCode;

    @Expose
    @SerializedName("errmsg")
    private String errMsg;

    @Override
    public String toString() {
        return "WXErrorMeg{" +
                "errcode=" + errCode +
                ", errmsg='" + errMsg + '\'' +
                '}';
    }
}
