/*
 * Only data is declared, with its type given by T; the other action keys have no field here.
 */
package com.renlano.global.core.bean.js_bean;

import lombok.Getter;

/**
 * A web page's JS action, {"funcname":..,"type":..,"data":..}; the dispatcher reads funcname and
 * type itself, a processor reads data.
 */
@Getter
public class JsActionBean<T> {
    private T data;
}
