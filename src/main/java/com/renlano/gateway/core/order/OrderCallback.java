/*
 * A request is answered through one of two methods: onSuccess with the result value, or onFailure
 * with a readable reason.
 */
package com.renlano.gateway.core.order;

/**
 * Answer of a gateway server request, called on the main thread.
 */
public interface OrderCallback<T> {
    void onSuccess(T result);

    void onFailure(String errMsg);
}
