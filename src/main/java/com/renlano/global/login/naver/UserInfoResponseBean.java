/*
 * Gson model of the Naver profile API reply: a result code, a message and a nested response object
 * with the user's profile fields. NaverLoginPlatform accepts a reply only when resultcode is 00,
 * message is success and response is present, and then reads the id, nickname, email and profile
 * image. Age, gender, name and birthday are parsed but can be read only through toString.
 */
package com.renlano.global.login.naver;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponseBean {

    /**
     * Maps the lower-case JSON key resultcode onto a camel-case field.
     */
    @SerializedName("resultcode")
    private String resultCode;
    @SerializedName("message")
    private String message;
    /**
     * Stays null when the reply has no response object, which makes the login fail.
     */
    @SerializedName("response")
    private UserInfo2 response;

    public String getMessage() {
        return message;
    }

    public UserInfo2 getResponse() {
        return response;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponse(UserInfo2 response) {
        this.response = response;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Holds the profile itself; only four fields have getters.
     */
    public static class UserInfo2 {
        @SerializedName("id")
        private String id;
        @SerializedName("nickname")
        private String nickname;
        /**
         * Maps the snake-case JSON key profile_image.
         */
        @SerializedName("profile_image")
        private String profileImage;
        @SerializedName("age")
        private String age;
        @SerializedName("gender")
        private String gender;
        @SerializedName("email")
        private String email;
        @SerializedName("name")
        private String name;
        @SerializedName("birthday")
        private String birthday;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public String getEmail() {
            return email;
        }

        /**
         * Lists every parsed field, including those without getters.
         */
        @Override
        public String toString() {
            return "UserInfo{" +
                    "id='" + id + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", profileImage='" + profileImage + '\'' +
                    ", age='" + age + '\'' +
                    ", gender='" + gender + '\'' +
                    ", email='" + email + '\'' +
                    ", name='" + name + '\'' +
                    ", birthday='" + birthday + '\'' +
                    '}';
        }
    }

    /**
     * The nested response prints through its own toString, or as null when absent. This is the
     * text logged when a reply is rejected.
     */
    @Override
    public String toString() {
        return "UserInfoResponseBean{" +
                "resultCode='" + resultCode + '\'' +
                ", message='" + message + '\'' +
                ", response=" + response +
                '}';
    }
}
