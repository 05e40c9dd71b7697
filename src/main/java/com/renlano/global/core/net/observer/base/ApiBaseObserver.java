/*
 * Adapts RxJava's observer events to the onSuccess, onError(code, message) and setTag methods that
 * subclasses supply, so every caller gets one integer code whatever failed. Subscription and
 * completion are ignored, and the Disposable is not kept.
 */
package com.renlano.global.core.net.observer.base;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.renlano.global.base.net.callback.ApiResultCallback;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.net.ApiException;

import io.reactivex.disposables.Disposable;

/**
 * Observer of one API call: the reply's data goes to onSuccess; a server code goes to onError as
 * it is, bad JSON as ApiException.JSON_ERROR, any other failure as ApiException.NETWORK_ERROR.
 */
public abstract class ApiBaseObserver<T> extends ApiResultCallback<T> {

    protected Context mContext;

    public ApiBaseObserver(Context context) {
        mContext = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // Example: a JsonParseException from a malformed body becomes JSON_ERROR, an ApiException
        // keeps its server code, and a timeout or any other throwable becomes NETWORK_ERROR.
        int code = e instanceof ApiException ? ((ApiException) e).code
                : e instanceof JsonParseException ? ApiException.JSON_ERROR : ApiException.NETWORK_ERROR;
        Logger.w("---ApiBaseObserver---" + setTag() + " code:" + code + " msg:" + e.getMessage());
        onError(code, e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
