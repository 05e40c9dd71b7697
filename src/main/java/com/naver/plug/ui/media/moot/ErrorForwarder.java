/*
 * Adapts a request error callback to the list model, passing each error to the model's listeners
 * with a null response so they treat it as a failed load.
 */
package com.naver.plug.ui.media.moot;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootErrorCallback;

/**
 * Forwards request errors to the media list model's listeners
 */
final class ErrorForwarder implements MootErrorCallback {
    private final MediaListModel model;

    private ErrorForwarder(MediaListModel model) {
        this.model = model;
    }

    public static MootErrorCallback create(MediaListModel model) {
        return new ErrorForwarder(model);
    }

    @Override
    public void onError(PlugError error) {
        model.notifyListeners(null, error);
    }
}
