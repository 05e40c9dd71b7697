/*
 * Has a single method, so callers can implement it inline as the error handler of any ApiRequest.
 */
package com.naver.plug.moot.api.request;

import com.naver.plug.core.api.PlugError;

/**
 * Hears the failure of a moot request ({@link ApiRequest}) on the main thread.
 */
public interface MootErrorCallback {
    void onError(PlugError error);
}
