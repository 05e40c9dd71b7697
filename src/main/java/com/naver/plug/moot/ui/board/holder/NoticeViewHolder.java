/*
 * Looks up the title view once, and each bind copies the post's title into it.
 */
package com.naver.plug.moot.ui.board.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;

/**
 * A notice row: the post's title on one line.
 */
public class NoticeViewHolder {

    private final TextView title;

    public NoticeViewHolder(View itemView) {
        title = itemView.findViewById(R.id.notice_title);
    }

    /**
     * Rebinding the reused row for another post replaces the title text; nothing else on the row
     * changes.
     */
    public void bind(Context context, Post post) {
        title.setText(post.getTitle());
    }
}
