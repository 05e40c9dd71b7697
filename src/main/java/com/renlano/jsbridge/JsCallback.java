/*
 * Receives one JSON string result per bridge call, as text.
 */
package com.renlano.jsbridge;

/**
 * Answer of a bridge call ("chooseImg", "uploadImg"): the JSON text handed back to the page.
 */
public interface JsCallback {

    void onCallback(String result);
}
