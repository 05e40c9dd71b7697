/*
 * Product details written through setters for a page: id, price, currency, symbolPrice, title and
 * desc.
 */
package com.renlano.global.core.bean.js_bean;

import lombok.Setter;

@Setter
public class JsProduct {
    private String productId;
    private String price;
    private String currency;
    private String symbolPrice;
    private String title;
    private String desc;
}
