/*
 * Fields are filled by reflection and have no setters. Any field missing from the response stays
 * null.
 */
package com.renlano.global.login.facebook;

/**
 * The Graph "me" profile (fields id, name, email) as Gson reads it.
 */
public class FacebookUserInfoBean {

    private String id;
    private String name;
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
