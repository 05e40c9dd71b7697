/*
 * Mutable bean: Lombok adds a getter and a setter for every field, so the SDK can fill one per
 * account before IGetDeviceTokenCallback.onGetSuccess receives the list.
 */
package com.renlano.global.core.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * An account known on this device, as the game sees it: type is "ge" for a guest or "third", and
 * thirdType names the third-party platform ("" for a guest).
 */
@Getter
@Setter
public class DeviceToken {
    private String uid;
    private String token;
    private String type;
    private String thirdType;
    private String username;
    private String avatar;
    private long lastLoginTime;
    private int loginCount;
}
