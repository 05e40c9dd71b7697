/*
 * Source-retained annotation whose string constants are the accepted login type codes, marking
 * String parameters such as the type in LoginManager2.login.
 */
package com.renlano.global.login;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LoginType {
    String Google = "google";
    String GooglePlay = "gp";
    String HW = "huawei";
    String Facebook = "fb";
    String WECHAT = "wechat";
    String VK = "vk";
    String NAVER = "naver";
    String LINE = "line";
    String TWITTER = "twitter";
    String MAILRU = "mailru";
    String YANDEX = "yandex";
    String INFIPLAY = "infiplay";
}
