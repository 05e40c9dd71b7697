/*
 * Gson model of the Yandex user-info JSON, with each field mapped from its snake-case key.
 * YandexLoginPlatform reads only the id, display name, default email, avatar id and avatar-empty
 * flag through the getters; the other fields appear only in toString.
 */
package com.renlano.global.login.yandex;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YandexUserInfo {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("default_avatar_id")
    private String defaultAvatarId;
    @SerializedName("default_email")
    private String defaultEmail;
    @SerializedName("real_name")
    private String realName;
    /**
     * A primitive boolean, so a missing key leaves it false and the avatar URL is still built.
     */
    @SerializedName("is_avatar_empty")
    private boolean avatarEmpty;
    @SerializedName("client_id")
    private String clientId;
    @SerializedName("login")
    private String login;
    /**
     * Declared as Object, so Gson keeps whatever JSON type arrives, including null.
     */
    @SerializedName("sex")
    private Object sex;
    /**
     * Kept as a String, and passed on as the platform user id.
     */
    @SerializedName("id")
    private String id;
    /**
     * Both lists are null when their keys are absent.
     */
    @SerializedName("emails")
    private List<String> emails;
    @SerializedName("openid_identities")
    private List<String> openidIdentities;

    public String getDisplayName() {
        return displayName;
    }

    public String getDefaultAvatarId() {
        return defaultAvatarId;
    }

    public String getDefaultEmail() {
        return defaultEmail;
    }

    public boolean isAvatarEmpty() {
        return avatarEmpty;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "YandexUserInfo{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", defaultAvatarId='" + defaultAvatarId + '\'' +
                ", defaultEmail='" + defaultEmail + '\'' +
                ", realName='" + realName + '\'' +
                ", isAvatarEmpty=" + avatarEmpty +
                ", clientId='" + clientId + '\'' +
                ", login='" + login + '\'' +
                ", sex=" + sex +
                ", id='" + id + '\'' +
                ", emails=" + emails +
                ", openidIdentities=" + openidIdentities +
                '}';
    }
}
