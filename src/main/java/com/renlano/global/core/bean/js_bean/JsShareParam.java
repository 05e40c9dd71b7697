/*
 * A share request from a page, read through getters; an int field that is never set stays 0.
 */
package com.renlano.global.core.bean.js_bean;

import lombok.Getter;

/**
 * platformType picks the share platform (0 to 4), messageType 1 shares the image at imageURL,
 * otherwise the link webPageURL.
 */
@Getter
public class JsShareParam {
    private String webPageURL;
    private int platformType;
    private int messageType;
    private String imageURL;
}
