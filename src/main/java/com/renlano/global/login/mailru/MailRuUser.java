/*
 * Gson-mapped entry of the users.getInfo reply array that maps the pic, nick and uid keys to
 * fields. MailRuLoginPlatform reads only the first entry and passes these three values into its
 * login result.
 */
package com.renlano.global.login.mailru;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 获取登录用户信息结果实体
 */
public final class MailRuUser {

    @Expose
    @SerializedName("pic")
    private String avatarUrl;

    @Expose
    @SerializedName("nick")
    private String nickname;

    /**
     * This is kept as a string and passed on unchanged as the first argument of the login result.
     */
    @Expose
    @SerializedName("uid")
    private String uid;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "MailRuUser{"
                + "pic='" + avatarUrl + '\''
                + ", nick='" + nickname + '\''
                + ", uid='" + uid + '\''
                + '}';
    }
}
