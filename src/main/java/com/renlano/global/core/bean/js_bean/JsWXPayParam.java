/*
 * Holds the seven string fields of a page's WeChat Pay request, exposed only through getters.
 */
package com.renlano.global.core.bean.js_bean;

import lombok.Getter;

/**
 * The WeChat Pay request a web page sends, field for field the pay request's.
 */
@Getter
public class JsWXPayParam {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageName;
    private String nonceStr;
    private String timestamp;
    private String sign;
}
