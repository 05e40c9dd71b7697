/*
 * Holds the account list for a device and turns each entry into a DeviceToken. sortByTimeDesc
 * reorders the same list by lastLoginTime, newest first.
 */
package com.renlano.global.core.bean;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

/**
 * The accounts the server keeps for a device id.
 */
@Getter
public class TokenList {
    /**
     * Must not be null when sortByTimeDesc runs, because Collections.sort would throw.
     */
    private List<Token> tokens;

    /**
     * Sorts the tokens in place, the most recent login first, and returns them.
     */
    public List<Token> sortByTimeDesc() {
        // Long.compare gets its arguments swapped, which gives descending order: times 100 and 200
        // put 200 first. Collections.sort is stable, so entries with equal times keep their order.
        Collections.sort(tokens, (t1, t2) -> Long.compare(t2.lastLoginTime, t1.lastLoginTime));
        return tokens;
    }

    @Getter
    public static class Token {
        private int uid;
        private String token;
        private int loginType;
        private String username;
        private String avatar;
        private long lastLoginTime;
        private int loginCount;

        /**
         * Login type 0 is a guest; thirdType stays empty.
         */
        public DeviceToken toDeviceToken() {
            DeviceToken deviceToken = new DeviceToken();
            // An int uid of 123 becomes "123".
            deviceToken.setUid(String.valueOf(uid));
            deviceToken.setToken(token);
            deviceToken.setLastLoginTime(lastLoginTime);
            deviceToken.setLoginCount(loginCount);
            // A null username or avatar becomes an empty string, so a DeviceToken never holds null
            // for these two.
            deviceToken.setUsername(username == null ? "" : username);
            deviceToken.setAvatar(avatar == null ? "" : avatar);
            // Only 0 maps to "ge"; any other loginType, for example 7, becomes "third".
            deviceToken.setType(loginType == 0 ? "ge" : "third");
            deviceToken.setThirdType("");
            return deviceToken;
        }
    }
}
