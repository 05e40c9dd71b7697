/*
 * A page's event: its name and a string info map that starts out empty.
 */
package com.renlano.global.core.bean.js_bean;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

@Getter
public class JsEventParam {
    private String eventName;
    private Map<String, String> info = new HashMap<>();
}
