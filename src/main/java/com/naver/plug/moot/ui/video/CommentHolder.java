/*
 * Binds one comment row from the Comment and the adapter's translation state for it. The same
 * holder is rebound across comments, so every bind resets the text, the button label, the divider
 * and the click handling.
 */
package com.naver.plug.moot.ui.video;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.articledetail.ArticleDetailAdapter;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * A comment: writer, text (or its translation while expanded) and the translate button. In the
 * post's threaded comments a tap opens all comments of the post at this one.
 */
public class CommentHolder {

    private final View itemView;
    private final TextView writer;
    private final TextView text;
    private final TextView translate;
    private final View divider;

    public CommentHolder(View itemView) {
        this.itemView = itemView;
        writer = itemView.findViewById(R.id.comment_writer);
        text = itemView.findViewById(R.id.comment_text);
        translate = itemView.findViewById(R.id.comment_translate);
        divider = itemView.findViewById(R.id.comment_divider);
    }

    public void bind(final MootArticleDetailFragmentView view, final Comment comment, boolean isLast, boolean threaded,
                     ArticleDetailAdapter.TranslationState state) {
        // Without a detail view the row keeps whatever it was bound to before.
        if (view == null) {
            return;
        }
        // The translation shows only when the state is expanded and has text. An expanded state
        // still waiting for its text shows the original.
        final boolean translated = state != null && state.expanded && !TextUtils.isEmpty(state.translatedText);
        writer.setText(comment.getWriterName());
        text.setText(translated ? state.translatedText : comment.getText());
        translate.setText(translated ? R.string.moot_show_original : R.string.moot_translate);
        // The tap always goes to the adapter's translateComment, whatever is currently shown.
        translate.setOnClickListener(v -> view.getAdapter().translateComment(comment));
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        if (threaded) {
            // The post and comment numbers are narrowed to int for the replies screen.
            itemView.setOnClickListener(v -> MediaTabs.showMootReplies((int) comment.getPostNo(),
                    (int) comment.getCommentNo(), comment, true));
        } else {
            // Both calls are needed: clearing the listener does not turn clickability off, and a
            // holder bound as threaded earlier would otherwise still react to taps.
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        }
    }
}
