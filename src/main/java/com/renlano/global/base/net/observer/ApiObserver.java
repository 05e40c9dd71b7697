/*
 * The typed counterpart of RequestCallback. Subscription and completion are ignored, so the
 * Disposable is never kept.
 */
package com.renlano.global.base.net.observer;

import com.renlano.global.base.util.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one parsed result: the value goes to onSuccess, any failure to onError with its
 * message.
 */
public abstract class ApiObserver<T> implements Observer<T> {

    protected abstract String setTag();

    protected abstract void onSuccess(T t);

    protected abstract void onError(String message);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Runs once per item the source emits; a single-value request calls it once.
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        Logger.e("---" + setTag() + "--- request failed", e);
        // Only the message reaches the subclass, and it may be null; the full throwable is logged
        // first.
        onError(e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
