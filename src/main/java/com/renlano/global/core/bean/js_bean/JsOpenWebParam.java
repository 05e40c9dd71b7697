/*
 * A page's request to open a url, with an isNeedNavigationBar int flag.
 */
package com.renlano.global.core.bean.js_bean;

import lombok.Getter;

@Getter
public class JsOpenWebParam {
    private String url;
    private int isNeedNavigationBar;
}
