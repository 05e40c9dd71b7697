/*
 * Binds only a message and a divider. forcedDeletion picks the forced-deletion text, and every
 * other deleted comment, user-deleted included, gets the plain deleted text.
 */
package com.naver.plug.moot.ui.video;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * The place of a deleted comment: says whether the writer or the lounge deleted it.
 */
public class DeletedCommentHolder {

    private final TextView message;
    private final View divider;

    public DeletedCommentHolder(View itemView) {
        message = itemView.findViewById(R.id.comment_deleted_message);
        divider = itemView.findViewById(R.id.comment_divider);
    }

    public void bind(MootArticleDetailFragmentView view, Comment comment, boolean isLast) {
        // Without a detail view the row keeps its earlier message and divider.
        if (view == null) {
            return;
        }
        message.setText(comment.isForcedDeletion() ? R.string.moot_comment_forced_deleted : R.string.moot_comment_deleted);
        // The last comment in the list shows no divider below it.
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }
}
