/*
 * Shows the community's name and its boards, and loads them again each time the view is attached
 * to a window. One listener receives either lounge community info or the cafe's menu list, and
 * bind turns either of them into rows of board names. The attached flag is shared between the
 * lifecycle callbacks and that listener, so a result that arrives after the view has left the
 * window is dropped. The message line shows either the request's error or an empty-list note, and
 * it is hidden otherwise.
 */
package com.naver.plug.ui.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleListRequests;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.ui.base.FragmentView;

/**
 * 커뮤니티 정보 화면입니다: 커뮤니티 이름과 게시판 목록 (카페는 게시판 메뉴).
 */
public class InfoFragmentView extends FragmentView {

    private final TextView nameView;
    private final TextView messageView;
    private final ArrayAdapter<String> boardsAdapter;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow. The request listener checks
     * it before it touches any view.
     */
    private boolean attached;

    public static InfoFragmentView newInstance(Context context) {
        return new InfoFragmentView(context);
    }

    private InfoFragmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_info, this, true);
        nameView = findViewById(R.id.info_name);
        messageView = findViewById(R.id.info_message);
        boardsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.info_boards)).setAdapter(boardsAdapter);
        findViewById(R.id.info_back).setOnClickListener(v -> PlugFragmentManager.getInstance().popBackStack());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // A new request is sent on every attach, so returning to this screen reloads it. A
        // response from an earlier attach is still bound if the view happens to be attached again
        // when that response arrives.
        ArticleListRequests.request(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                if (attached) {
                    bind(response);
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                if (attached) {
                    showMessage(error.errorMessage);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before super, so any result delivered from this point on is ignored.
        attached = false;
        super.onDetachedFromWindow();
    }

    /**
     * 라운지는 커뮤니티 정보(이름과 게시판), 카페는 메뉴 정보(게시판 메뉴)로 채웁니다.
     */
    private void bind(Response response) {
        // Cleared first so that a second bind after a reattach replaces the rows instead of adding
        // duplicates.
        boardsAdapter.clear();
        if (response instanceof MootResponses.MootCommunityInfo) {
            MootResponses.MootCommunityInfo info = (MootResponses.MootCommunityInfo) response;
            nameView.setText(info.getName());
            for (Board board : info.getBoards()) {
                boardsAdapter.add(board.getBoardName());
            }
        } else {
            nameView.setText(R.string.cafe_info);
            // Any response that is not lounge info must be a MenusResponse, or this cast throws.
            for (Menu menu : ((Responses.MenusResponse) response).menus) {
                // Only board menus become rows. For example, the menus [BOARD "Free", IMAGES,
                // BOARD "Tips"] give two rows.
                if (menu.getType() == Menu.Type.BOARD) {
                    boardsAdapter.add(menu.getMenuName());
                }
            }
        }
        // A null message hides the message line, which also clears an error shown by an earlier
        // failed load.
        showMessage(boardsAdapter.isEmpty() ? getContext().getString(R.string.plug_info_boards_empty) : null);
    }

    private void showMessage(String message) {
        messageView.setText(message);
        // GONE rather than INVISIBLE, so a hidden message takes no space.
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }
}
