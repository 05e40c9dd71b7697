/*
 * Holds the session user and its bound third-party list, which is parsed from JSON. clone gives a
 * copy with a new list of cloned entries, while its string fields still point to the same String
 * objects.
 */
package com.renlano.global.core.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The logged-in user. type is the login type as a decimal string in the session ("ge" or "third"
 * in the copy that getUserInfo hands out); thirdUsers are the third-party accounts bound to it.
 */
@Getter
@Setter
public class UserInfo implements Cloneable {
    private String uid;
    private String token;
    private String type;
    private String name;
    private String avatar;
    private String thirdType;
    private String inheritCode;
    /**
     * Lombok's setter is turned off for this field, so the only way to set it is
     * setThirdUsers(String), which parses JSON.
     */
    @Setter(lombok.AccessLevel.NONE)
    private List<ThirdUser> thirdUsers;

    public void setThirdUsers(String json) {
        // A JSON array such as [{"thirdType":"x"}] gives one ThirdUser. Malformed JSON makes Gson
        // throw JsonSyntaxException before the assignment, so the old list stays.
        thirdUsers = ThirdUser.fromJson(json);
    }

    /**
     * A copy whose third-party entries are copies too, so renaming their types leaves the
     * session's user alone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        UserInfo copy = (UserInfo) super.clone();
        // A null list stays null in the copy, because super.clone already copied the null
        // reference.
        if (thirdUsers != null) {
            copy.thirdUsers = new ArrayList<>();
            for (ThirdUser user : thirdUsers) {
                copy.thirdUsers.add((ThirdUser) user.clone());
            }
        }
        return copy;
    }

    @Getter
    @Setter
    @ToString
    public static class ThirdUser implements Cloneable {
        private String thirdType;

        static List<ThirdUser> fromJson(String json) {
            // The anonymous TypeToken keeps the List<ThirdUser> element type at runtime, so Gson
            // builds ThirdUser objects instead of maps.
            return new Gson().fromJson(json, new TypeToken<List<ThirdUser>>() {
            }.getType());
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // UserInfo.clone can call this protected method because both classes are in the same
            // package.
            return super.clone();
        }
    }
}
