/*
 * Value holder for a third-party account's id, token, name, email, avatar and Google id, as
 * delivered to LoginListener.onLoginSuccess. The create factory turns each null argument into an
 * empty string, so getters on an object built by it return no null until a setter is called. The
 * public setters do no such conversion and store whatever they are given, including null.
 */
package com.renlano.global.login;

public class ThirdLoginInfo {
    private String thirdId;
    private String thirdToken;
    private String thirdName;
    private String thirdEmail;
    private String thirdAvatar;
    private String googleId;

    public static ThirdLoginInfo create(
            String thirdId,
            String thirdToken,
            String thirdName,
            String thirdEmail,
            String thirdAvatar,
            String googleId) {

        // Fields are filled through the setters, each value first passed through ifNullToEmpty.
        ThirdLoginInfo info = new ThirdLoginInfo();
        info.setThirdId(ifNullToEmpty(thirdId));
        info.setThirdToken(ifNullToEmpty(thirdToken));
        info.setThirdName(ifNullToEmpty(thirdName));
        info.setThirdEmail(ifNullToEmpty(thirdEmail));
        info.setThirdAvatar(ifNullToEmpty(thirdAvatar));
        info.setGoogleId(ifNullToEmpty(googleId));
        return info;
    }

    /**
     * Returns the argument unchanged unless it is null, in which case it returns the empty string.
     */
    private static String ifNullToEmpty(String text) {
        if (text == null) {
            text = "";
        }
        return text;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public String getThirdEmail() {
        return thirdEmail;
    }

    public void setThirdEmail(String thirdEmail) {
        this.thirdEmail = thirdEmail;
    }

    public String getThirdAvatar() {
        return thirdAvatar;
    }

    public void setThirdAvatar(String thirdAvatar) {
        this.thirdAvatar = thirdAvatar;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    @Override
    public String toString() {
        // Lists all six fields in declaration order, each in single quotes; a null field prints as
        // null.
        return "ThirdLoginInfo{" +
                "thirdId='" + thirdId + '\'' +
                ", thirdToken='" + thirdToken + '\'' +
                ", thirdName='" + thirdName + '\'' +
                ", thirdEmail='" + thirdEmail + '\'' +
                ", thirdAvatar='" + thirdAvatar + '\'' +
                ", googleId='" + googleId + '\'' +
                '}';
    }
}
