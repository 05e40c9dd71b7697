/*
 * Fills the header row of a post's detail list from an ArticleDetailData: the title, the writer's
 * name taken from the post, and a translate button whose label follows whether a translation is
 * shown.
 */
package com.naver.plug.moot.ui.video;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.articledetail.ArticleDetailData;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * The post's title and writer, with the button that shows the post translated or as written.
 */
public class HeaderHolder {

    private final TextView title;
    private final TextView writer;
    private final TextView translate;

    public HeaderHolder(View itemView) {
        title = itemView.findViewById(R.id.article_title);
        writer = itemView.findViewById(R.id.article_writer);
        translate = itemView.findViewById(R.id.article_translate);
    }

    public void bind(final MootArticleDetailFragmentView view, final ArticleDetailData data) {
        // Without a detail view nothing is bound, so the row keeps whatever it showed before.
        if (view == null) {
            return;
        }
        final Post post = data.getPost();
        title.setText(data.getTitle());
        writer.setText(post.getWriterName());
        // The label names what a tap switches to: while the translation is up it offers the
        // original, otherwise it offers translating.
        translate.setText(data.isTranslationShown() ? R.string.moot_show_original : R.string.moot_translate);
        translate.setOnClickListener(v -> view.getAdapter().loadComments((int) post.getPostNo()));
    }
}
