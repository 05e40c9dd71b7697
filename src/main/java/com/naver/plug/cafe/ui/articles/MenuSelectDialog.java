/*
 * Shows a menu picker and reports the chosen menu as a Menu. In a lounge it defers to
 * BoardSelector and wraps the chosen board as a BOARD menu. In a cafe it fetches the menus, lists
 * only the boards and preselects the one matching menuId.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.MediaRequests;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.ui.board.BoardSelector;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;

/**
 * Picks a menu to show or write in: the cafe's boards, or in a lounge its boards.
 */
public class MenuSelectDialog {
    private static final String TAG = "plug.sdk.menu_select";

    public interface SimpleMenuSelectListener {
        void onMenuSelect(Menu menu);
    }

    public static void show(final Context context, final int menuId, final SimpleMenuSelectListener listener) {
        if (!SdkConfig.isCafe()) {
            // The board number is narrowed to int for Menu, so it must fit in an int.
            BoardSelector.showBoardSelector(context, menuId, board ->
                    listener.onMenuSelect(new Menu((int) board.getBoardNo(), board.getBoardName(), Menu.Type.BOARD)));
            return;
        }
        // Only onSuccess is overridden here, so the dialog opens only on a successful answer.
        MediaRequests.menus().execute(context, new RequestListener<Responses.MenusResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.MenusResponse response) {
                ItemsDialogFragmentView.Builder builder = ItemsDialogFragmentView.builder();
                for (final Menu menu : response.menus) {
                    if (menu.getType() == Menu.Type.BOARD) {
                        builder.addItem(Pair.create(menu.getMenuName(), (Runnable) () -> listener.onMenuSelect(menu)));
                        if (menu.getMenuId() == menuId) {
                            // The selection is the index of the item just added. With menus
                            // IMAGES, board 3 and board 7 and a menuId of 7, the items are board 3
                            // and board 7, and the selection is 1.
                            builder.setSelection(builder.getItemCount() - 1);
                        }
                    }
                }
                builder.show(context, TAG);
            }
        });
    }
}
