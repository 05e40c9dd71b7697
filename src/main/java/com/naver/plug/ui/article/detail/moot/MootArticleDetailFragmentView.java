/*
 * Shows one Moot post and its comments through an ArticleDetailAdapter. The first attach makes the
 * adapter and calls reload. reload fetches the post, and its answer resets the comment cursor and
 * asks for the first batch of comments. One request field is shared by the post load, the comment
 * loads and their error handling, so only one of them runs at a time. The view also takes votes
 * from the poll rows as their VoteCallback, and image rows call it on media taps.
 */
package com.naver.plug.ui.article.detail.moot;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.articles.ArticleViewUtil;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.articledetail.ArticleDetailAdapter;
import com.naver.plug.moot.ui.video.VoteHolder;
import com.naver.plug.ui.base.FragmentView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Moot post with its comments. Opened on a post, the comments are threaded: the latest few under
 * a header whose "more" brings the earlier ones. Opened on a comment, all comments of the post are
 * listed page by page as the list is scrolled, from the first.
 */
public class MootArticleDetailFragmentView extends FragmentView implements VoteHolder.VoteCallback {

    private static final String ARG_ARTICLE_ID = "com.naver.glink.ARG_ARTICLE_ID";
    private static final String ARG_REPLY_ID = "com.naver.glink.ARG_REPLY_ID";
    /**
     * Page size for the listing opened on a comment; threaded loads use the adapter's preview
     * count.
     */
    private static final int COMMENTS_PAGE_SIZE = 20;

    private final ListView listView;
    private final View progress;
    private final TextView message;
    private ArticleDetailAdapter adapter;
    private ApiRequest<?> request;
    private Post post;
    /** The comment number the next batch continues from: older ones when threaded, newer ones otherwise. */
    private long commentCursor;
    /**
     * Set once a batch comes back shorter than its limit; reload clears it.
     */
    private boolean allCommentsLoaded;

    public MootArticleDetailFragmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_moot_article_detail, this, true);
        listView = findViewById(R.id.article_detail_list);
        progress = findViewById(R.id.article_detail_progress);
        message = findViewById(R.id.article_detail_message);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the paged listing loads on scroll; the threaded one loads earlier comments
                // from its header. totalItemCount > 0 keeps an empty list from triggering a load,
                // and loadMoreComments itself drops calls while a request runs.
                if (adapter != null && !isThreaded() && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMoreComments();
                }
            }
        });
    }

    public static MootArticleDetailFragmentView newInstance(Context context, int articleId) {
        MootArticleDetailFragmentView view = new MootArticleDetailFragmentView(context);
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        view.setArguments(args);
        return view;
    }

    /**
     * Only the reply id is stored, and its presence in the arguments is what turns threading off.
     */
    public static MootArticleDetailFragmentView newInstance(Context context, int articleId, int replyId, Comment comment, boolean canReply) {
        MootArticleDetailFragmentView view = newInstance(context, articleId);
        view.getArguments().putInt(ARG_REPLY_ID, replyId);
        return view;
    }

    private boolean isThreaded() {
        return !getArguments().containsKey(ARG_REPLY_ID);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ArticleViewUtil.bindBackButton(findViewById(R.id.back), true);
        // The adapter is kept across detach and attach, so reattaching shows the loaded post
        // without fetching it again.
        if (adapter == null) {
            adapter = new ArticleDetailAdapter(getContext(), this, isThreaded());
            listView.setAdapter(adapter);
            reload();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        // Image rows still on screen release their Glide loads.
        adapter.releaseImageAttachments(listView, listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
        super.onDetachedFromWindow();
    }

    public ArticleDetailAdapter getAdapter() {
        return adapter;
    }

    public void reload() {
        // A running post or comment request is cancelled so its answer cannot land after the new
        // post.
        if (request != null) {
            request.cancel();
        }
        showProgress();
        message.setVisibility(View.GONE);
        request = MootRequests.getPost(SdkConfig.getLounge().getLoungeId(), getArguments().getInt(ARG_ARTICLE_ID), response -> {
            request = null;
            hideProgress();
            post = response.data;
            // The cursor and the end flag start over for the fresh post, so comments load from the
            // beginning.
            commentCursor = 0;
            allCommentsLoaded = false;
            adapter.bindPost(response);
            // request is already null here, so this first batch is not blocked by the post request
            // that just ended.
            loadMoreComments();
        }, this::showError);
    }

    /**
     * The next batch of comments: the earlier ones when threaded, the following page otherwise.
     */
    public void loadMoreComments() {
        // Nothing loads before the post arrives, while any request is running, or once the end was
        // reached.
        if (post == null || request != null || allCommentsLoaded) {
            return;
        }
        final boolean threaded = isThreaded();
        Map<String, String> params = new HashMap<>();
        params.put("limit", String.valueOf(threaded ? ArticleDetailAdapter.PREVIEW_COMMENT_COUNT : COMMENTS_PAGE_SIZE));
        // The first threaded batch sends no cursor and gets the latest comments; the paged listing
        // always sends after, starting from 0.
        if (commentCursor != 0 || !threaded) {
            params.put(threaded ? "before" : "after", String.valueOf(commentCursor));
        }
        showProgress();
        request = MootRequests.getComments(SdkConfig.getLounge().getLoungeId(), post.getPostNo(), params, response -> {
            request = null;
            hideProgress();
            List<Comment> comments = response.data;
            if (!comments.isEmpty()) {
                // Threaded batches go further back, so the cursor takes the first comment's
                // number, while paged batches go forward and take the last one's. For example, a
                // paged batch of comments 21 to 40 leaves the cursor at 40 for the next after=40.
                commentCursor = comments.get(threaded ? 0 : comments.size() - 1).getCommentNo();
            }
            // A short batch means nothing is left: with a limit of 20, an answer of 13 ends
            // loading, while exactly 20 allows one more request, which may come back empty.
            allCommentsLoaded = comments.size() < Integer.parseInt(params.get("limit"));
            adapter.addComments(response, post.getCommentCount());
        }, this::showError);
    }

    /**
     * Clearing request lets a later reload or load run again after an error.
     */
    private void showError(PlugError error) {
        request = null;
        hideProgress();
        message.setText(error.errorMessage);
        message.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * A media row was tapped: the list stops where it is, so the viewer closes onto the same place.
     */
    public void onMediaClicked() {
        // A zero-distance smooth scroll stops a fling in progress.
        listView.smoothScrollBy(0, 0);
    }

    @Override
    public void onVote(MootArticleDetailFragmentView view, long postNo, Post.Content.Poll poll, Post.Content.Poll.Subject subject) {
        // The subject's current isMyVote is sent with it. On success the adapter refreshes; on
        // failure the error is shown as a toast and the post is reloaded from the server.
        MootRequests.vote(SdkConfig.getLounge().getLoungeId(), postNo, subject.getSubjectNo(), subject.isMyVote(),
                response -> adapter.refresh(), error -> {
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
                    reload();
                });
    }
}
