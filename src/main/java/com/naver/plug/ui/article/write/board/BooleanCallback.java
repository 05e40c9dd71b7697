/*
 * Forwards the boolean from a CafeSettings callback to BoardController.onBooleanResult, which lets
 * the controller react to the settings result through a small listener object.
 */
package com.naver.plug.ui.article.write.board;

import com.naver.plug.cafe.util.CafeSettings;

final class BooleanCallback implements CafeSettings.Callback {
    private final BoardController owner;

    private BooleanCallback(BoardController owner) {
        this.owner = owner;
    }

    public static CafeSettings.Callback create(BoardController owner) {
        return new BooleanCallback(owner);
    }

    @Override
    public void onResult(boolean result) {
        owner.onBooleanResult(result);
    }
}
