/*
 * Its one method takes a tag and a message.
 */
package com.naver.plug.cafe.ui.widget.photoview.provider;

/**
 * Where the gesture and scroller classes write their diagnostics.
 */
public interface ScrollerApi {

    void log(String tag, String msg);
}
