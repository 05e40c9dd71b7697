/*
 * Builds an RxJava ObservableTransformer for compose that moves a request onto threads and can
 * wrap it with a loading dialog. The dialog uses the context given to the constructor, so it must
 * be able to host a dialog.
 */
package com.renlano.global.base.net.transformer;

import android.content.Context;

import com.renlano.global.base.ui.view.LoadingDialog;
import com.renlano.global.base.util.DialogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request's blocking work on an io thread and delivers its result on the main thread,
 * with the loading dialog showing from subscription until the request ends, if enabled.
 */
public class NetworkTransformer {

    private final Context mContext;

    public NetworkTransformer(Context context) {
        mContext = context;
    }

    /**
     * Same result as enableLoading.
     */
    public ObservableTransformer build(boolean showLoading) {
        return enableLoading(showLoading);
    }

    public ObservableTransformer enableLoading(boolean showLoading) {
        return upstream -> {
            // subscribeOn runs the upstream on an io thread, and observeOn delivers items, errors
            // and completion on the main thread.
            Observable<?> request = upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            if (!showLoading) {
                return request;
            }
            // A one-element array, because the lambdas can only capture effectively final locals.
            // It is created for each request the transformer is applied to, so two requests never
            // share a dialog.
            LoadingDialog[] dialog = new LoadingDialog[1];
            // doFinally runs after success, error or disposal, so the dialog closes in every case
            // that ends the request.
            return request.doOnSubscribe(d -> dialog[0] = DialogUtils.show(mContext))
                    .doFinally(() -> DialogUtils.dismiss(dialog[0]));
        };
    }
}
