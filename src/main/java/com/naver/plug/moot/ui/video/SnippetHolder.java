/*
 * Binds a link-preview row from a post's snippet, and opens the linked page in whatever app
 * handles it when the row is tapped.
 */
package com.naver.plug.moot.ui.video;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * A link preview: title, description and host of the page; a tap opens the page.
 */
public class SnippetHolder {

    private final View itemView;
    private final TextView title;
    private final TextView description;
    private final TextView url;

    public SnippetHolder(View itemView) {
        this.itemView = itemView;
        title = itemView.findViewById(R.id.snippet_title);
        description = itemView.findViewById(R.id.snippet_description);
        url = itemView.findViewById(R.id.snippet_url);
    }

    public void bind(final Post.Content.Snippet snippet, final MootArticleDetailFragmentView view) {
        if (view == null) {
            return;
        }
        title.setText(snippet.getTitle());
        description.setText(snippet.getDescription());
        // Only the host is shown. A URL with no host, such as one without a scheme, leaves the
        // field empty.
        url.setText(Uri.parse(snippet.getUrl()).getHost());
        // The new-task flag lets the start work even when the view's context is not an Activity.
        itemView.setOnClickListener(v -> view.getContext().startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(snippet.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }
}
