/*
 * Container for the callback type through which a boolean settings answer is returned.
 */
package com.naver.plug.cafe.util;

/**
 * Settings answers of the cafe, handed back through a Callback.
 */
public class CafeSettings {

    public interface Callback {
        void onResult(boolean result);
    }
}
