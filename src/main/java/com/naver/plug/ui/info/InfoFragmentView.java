package com.naver.plug.ui.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.ArticleListRequests;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.ui.base.FragmentView;

/**
 * 커뮤니티 정보 화면입니다: 커뮤니티 이름과 게시판 목록.
 */
public class InfoFragmentView extends FragmentView {

    private final TextView nameView;
    private final TextView messageView;
    private final ArrayAdapter<String> boardsAdapter;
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
        ArticleListRequests.requestCommunityInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                if (attached) {
                    bind((MootResponses.MootCommunityInfo) response);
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
        attached = false;
        super.onDetachedFromWindow();
    }

    private void bind(MootResponses.MootCommunityInfo info) {
        nameView.setText(info.getName());
        boardsAdapter.clear();
        for (Board board : info.getBoards()) {
            boardsAdapter.add(board.getBoardName());
        }
        showMessage(boardsAdapter.isEmpty() ? getContext().getString(R.string.plug_info_boards_empty) : null);
    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }
}
