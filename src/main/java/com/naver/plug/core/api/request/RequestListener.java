/*
 * Gives empty default callbacks, so a subclass overrides only the ones it uses and the rest do
 * nothing.
 */
package com.naver.plug.core.api.request;

import androidx.annotation.NonNull;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

/**
 * Hears the end of a {@link Request} on the main thread: onSuccess or onFailure, then onFinally. Each caller
 * overrides the steps it needs.
 */
public class RequestListener<T extends Response> {

    public void onSuccess(@NonNull T response) {
    }

    public void onFailure(@NonNull PlugError error) {
    }

    /** Called last, with the result on success or the error on failure. */
    public void onFinally(T response, PlugError error) {
    }
}
