/*
 * Holds one shared error callback with no controller reference. Every error it receives goes to
 * the static BoardController.reportError, so the same instance can serve any request.
 */
package com.naver.plug.ui.article.write.board;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootErrorCallback;

final class SingletonErrorListener implements MootErrorCallback {
    private static final SingletonErrorListener INSTANCE = new SingletonErrorListener();

    private SingletonErrorListener() {
    }

    public static MootErrorCallback instance() {
        return INSTANCE;
    }

    @Override
    public void onError(PlugError error) {
        BoardController.reportError(error);
    }
}
