/*
 * Plain holder with getters and setters for one third-party account: type, id, auth token, name,
 * email, avatar, and a separate googleId.
 */
package com.renlano.global.core.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * What a third-party sign-in returned, sent with the third-party login, check and bind calls.
 */
@Getter
@Setter
public class ThirdInfo {
    private String thirdType;
    private String thirdId;
    private String thirdAuthToken;
    private String thirdUsername;
    private String thirdEmail;
    private String thirdAvatar;
    private String googleId;
}
