/*
 * Carries events from any thread to subscribers on the main thread through one serialized
 * PublishSubject. post wraps each event with its key. doSubscribe chains a key-and-class filter, a
 * cast and a main-thread hop onto the shared subject, then files the disposable under the caller's
 * tag, so unRegister(tag) ends every subscription made with that tag. Because it is a
 * PublishSubject, an event posted before a subscription exists never reaches it.
 */
package com.renlano.global.base.rxbus;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus. A subscriber gets, on the main thread, each posted event that is an
 * instance of its class and was posted under its key (or with no key, for a subscriber without
 * one). Subscriptions are grouped by tag and dropped together by unRegister(tag).
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    // Each item is {key, event}; the key is null for an event posted without one.
    private final Subject<Object[]> mBus = PublishSubject.<Object[]>create().toSerialized();
    /**
     * Tag to the disposables of its subscriptions. The map is concurrent, so computeIfAbsent and
     * remove see one group per tag even when called from different threads.
     */
    private final Map<String, CompositeDisposable> mSubscriptions = new ConcurrentHashMap<>();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        post(null, event);
    }

    public void post(String key, Object event) {
        mBus.onNext(new Object[]{key, event});
    }

    public <T> void doSubscribe(String tag, Class<T> type, Consumer<T> consumer) {
        doSubscribe(tag, null, type, consumer);
    }

    public <T> void doSubscribe(String tag, String key, Class<T> type, Consumer<T> consumer) {
        // Keys match by TextUtils.equals, so a null key matches only events posted without one:
        // post("a", e) reaches a subscriber with key "a" but not one with none. A tag used again
        // after unRegister gets a fresh group.
        mSubscriptions.computeIfAbsent(tag, t -> new CompositeDisposable()).add(mBus
                .filter(item -> TextUtils.equals(key, (String) item[0]) && type.isInstance(item[1]))
                .map(item -> type.cast(item[1]))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer));
    }

    public void unRegister(String tag) {
        CompositeDisposable subscriptions = mSubscriptions.remove(tag);
        if (subscriptions != null) {
            subscriptions.dispose();
        }
    }
}
