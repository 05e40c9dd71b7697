/*
 * Binds the post footer. The like count and liked state come from the caller, while the comment
 * count and the open-in-app target come from the post in the data. The like click handling is
 * reset on every bind, so a reused footer never keeps an earlier listener.
 */
package com.naver.plug.moot.ui.video;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.articledetail.ArticleDetailData;
import com.naver.plug.moot.ui.articledetail.MootLauncher;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * Likes and comments of the post, and the way to the post in the Moot app.
 */
public class FooterHolder {

    private final TextView likeCount;
    private final TextView commentCount;
    private final View openInApp;

    public FooterHolder(View itemView) {
        likeCount = itemView.findViewById(R.id.article_like_count);
        commentCount = itemView.findViewById(R.id.article_comment_count);
        openInApp = itemView.findViewById(R.id.article_open_app);
    }

    /**
     * @param likeListener hears a tap on the like count; without one the count is shown only
     */
    public void bind(final MootArticleDetailFragmentView view, final ArticleDetailData data, boolean liked, int likes,
                     View.OnClickListener likeListener) {
        // Without a detail view nothing is bound, and earlier values stay.
        if (view == null) {
            return;
        }
        final Post post = data.getPost();
        // Negative counts show as 0. Example: likes of -1 shows "0".
        likeCount.setText(String.valueOf(Math.max(likes, 0)));
        // The selected state mirrors liked.
        likeCount.setSelected(liked);
        likeCount.setOnClickListener(likeListener);
        // Clearing the listener does not turn clickability off, so clickable is set explicitly
        // from whether a listener exists.
        likeCount.setClickable(likeListener != null);
        commentCount.setText(String.valueOf(post.getCommentCount()));
        // The post is captured at bind time. The launcher opens it from the SDK's current
        // activity.
        openInApp.setOnClickListener(v -> MootLauncher.openPost(SdkConfig.getActivity(),
                post.getLoungeNo(), post.getBoardNo(), post.getPostNo(), false));
    }
}
