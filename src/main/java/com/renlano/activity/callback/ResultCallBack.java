/*
 * Implemented by ActivityDialog's Answer, which passes the text to the page's callback function as
 * a quoted JS string.
 */
package com.renlano.activity.callback;

/**
 * Answer of a JS action that the host handles (see ActivitySDK.OnJsActionListener): the JSON text
 * handed back to the page.
 */
public interface ResultCallBack {

    void onResult(String json);
}
