/*
 * Routes a PlugError from a Moot request to this instance's BoardController.onError. Unlike
 * SingletonErrorListener, it is bound to one controller, so the error reaches that controller's
 * instance method.
 */
package com.naver.plug.ui.article.write.board;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootErrorCallback;

final class ErrorListener implements MootErrorCallback {
    private final BoardController owner;

    private ErrorListener(BoardController owner) {
        this.owner = owner;
    }

    public static MootErrorCallback create(BoardController owner) {
        return new ErrorListener(owner);
    }

    @Override
    public void onError(PlugError error) {
        owner.onError(error);
    }
}
