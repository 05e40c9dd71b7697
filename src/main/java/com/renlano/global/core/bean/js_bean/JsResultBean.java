/*
 * Reply to a JS action built in one constructor call; code, message and result are final and have
 * no getters.
 */
package com.renlano.global.core.bean.js_bean;

/**
 * The reply to a JS action, in the activity SDK's reply shape: code 0 success, -1 failure,
 * -2 cancel.
 */
public class JsResultBean {
    private final int code;
    private final String message;
    private final Object result;

    public JsResultBean(int code, String message, Object result) {
        this.code = code;
        this.message = message;
        this.result = result;
    }
}
