/*
 * The product ids a page asks about, held as an ArrayList of strings.
 */
package com.renlano.global.core.bean.js_bean;

import java.util.ArrayList;

import lombok.Getter;

@Getter
public class JsProductIdList {
    private ArrayList<String> products;
}
