/*
 * The pay request fields a page sends: product, order, role, service, success url and extra info.
 */
package com.renlano.global.core.bean.js_bean;

import lombok.Getter;

@Getter
public class JsPayParamBean {
    private String productId;
    private String orderId;
    private String roleId;
    private String serviceId;
    private String paySuccessUrl;
    private String extraInfo;
}
