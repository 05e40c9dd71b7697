/*
 * Shows a cafe article and its comments. Each time the view is attached it runs the article
 * request and forwards the result to the optional listener. It then fills the subject, writer and
 * content, and fetches the comments. Sending a reply goes through the same comments call, which
 * answers with the list to show. The commentsRequest field holds the call in flight, the attached
 * flag keeps a late article answer away from the views after detach, and one message view serves
 * both errors and the empty-comments notice.
 */
package com.naver.plug.ui.article.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.ConnectionResponse;
import com.naver.plug.cafe.api.requests.article.detail.ArticleDetailRequest;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.core.PlugCore;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.base.FragmentView;

import java.util.List;

/**
 * 카페 글과 그 댓글 화면입니다. 글을 받으면 articleListener 에도 알리고, canReply 이면 댓글을 쓸 수 있습니다.
 */
public class ArticleDetailFragmentView extends FragmentView {

    private final int articleId;
    private final ConnectionResponse.ResponseListener articleListener;
    private final ArticleDetailRequest request;
    private final TextView messageView;
    private final EditText replyText;
    private final ArrayAdapter<Comment> commentsAdapter;
    private Request<CommentsResponse> commentsRequest;
    /**
     * True between attach and detach; read by the article callback, which is not cancelled on
     * detach.
     */
    private boolean attached;

    /**
     * A null request falls back to one built from the article id; canReply only decides whether
     * the reply bar is shown.
     */
    public static ArticleDetailFragmentView newInstance(Context context, int articleId,
                                                        ConnectionResponse.ResponseListener articleListener,
                                                        ArticleDetailRequest request, boolean canReply) {
        return new ArticleDetailFragmentView(context, articleId, articleListener, request, canReply);
    }

    private ArticleDetailFragmentView(Context context, int articleId, ConnectionResponse.ResponseListener articleListener,
                                      ArticleDetailRequest request, boolean canReply) {
        super(context);
        this.articleId = articleId;
        this.articleListener = articleListener;
        this.request = request != null ? request : new ArticleDetailRequest(articleId);
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_article_detail, this, true);
        findViewById(R.id.article_detail_back).setOnClickListener(v -> PlugFragmentManager.getInstance().popBackStack());
        messageView = findViewById(R.id.article_detail_message);
        replyText = findViewById(R.id.article_detail_reply_text);
        commentsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.article_detail_comments)).setAdapter(commentsAdapter);
        // Without canReply the whole reply bar, send button included, is hidden, so sendReply only
        // runs when replying is allowed.
        findViewById(R.id.article_detail_reply).setVisibility(canReply ? View.VISIBLE : View.GONE);
        findViewById(R.id.article_detail_reply_send).setOnClickListener(v -> sendReply());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        request.execute(getContext(), (response, error) -> {
            // The listener hears every answer, error or not, even after the view was detached.
            if (articleListener != null) {
                articleListener.onResponse(response, error);
            }
            // After detach only the listener is told; the views are left alone.
            if (!attached) {
                return;
            }
            if (error != null) {
                showMessage(error.errorMessage);
                return;
            }
            bind((ArticleDetailRequest.ArticleDetail) response);
            // Comments are fetched only once the article has arrived, and null asks for a plain
            // read.
            loadComments(null);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        if (commentsRequest != null) {
            commentsRequest.cancel();
            commentsRequest = null;
        }
        super.onDetachedFromWindow();
    }

    private void bind(ArticleDetailRequest.ArticleDetail article) {
        ((TextView) findViewById(R.id.article_detail_subject)).setText(article.subject);
        ((TextView) findViewById(R.id.article_detail_writer)).setText(article.writer);
        ((TextView) findViewById(R.id.article_detail_content)).setText(article.content);
    }

    private void sendReply() {
        // Only the trimmed text is sent; a reply made only of blanks is dropped here.
        String content = replyText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        loadComments(content);
    }

    /**
     * 댓글 목록을 받습니다. content 가 있으면 그 댓글을 쓰고 난 목록을 받습니다.
     */
    private void loadComments(final String content) {
        // A newer comments call replaces any one still in flight, so only the latest answer fills
        // the list.
        if (commentsRequest != null) {
            commentsRequest.cancel();
        }
        // A read is a GET and a reply is a POST to the same comments path, for example
        // articles/42/comments for article 42; both answer with a comment list.
        RequestBuilder<CommentsResponse> builder = new RequestBuilder<CommentsResponse>()
                .method(content == null ? com.android.volley.Request.Method.GET : com.android.volley.Request.Method.POST)
                .host(SdkConfig.getInstance().hosts.apiHost)
                .path("/cafe/" + SdkConfig.getCommunityId() + "/articles/" + articleId + "/comments")
                .responseClass(CommentsResponse.class);
        if (content != null) {
            builder.parameter("content", content);
            // The writer's nickname is added only for a logged-in user; otherwise the reply
            // carries its content alone.
            if (SdkConfig.isLoggedIn()) {
                builder.parameter("writer", PlugCore.getNickname());
            }
        }
        commentsRequest = builder.toRequest();
        commentsRequest.execute(getContext(), new RequestListener<CommentsResponse>() {
            @Override
            public void onSuccess(@NonNull CommentsResponse response) {
                commentsRequest = null;
                // The typed text is cleared only after a reply was accepted, so a failed send
                // keeps it for another try.
                if (content != null) {
                    replyText.setText(null);
                }
                // The list is replaced rather than appended, so each answer alone decides what is
                // shown.
                commentsAdapter.clear();
                commentsAdapter.addAll(response.comments);
                showMessage(response.comments.isEmpty() ? getContext().getString(R.string.plug_comments_empty) : null);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // Failure leaves the old comments in place and shows the server's message.
                commentsRequest = null;
                showMessage(error.errorMessage);
            }
        });
    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Filled from the comments answer through the request's response class.
     */
    public static class CommentsResponse extends Response {
        public int articleId;
        public List<Comment> comments;
    }

    public static class Comment {
        public int commentId;
        public String writer;
        public String content;

        /**
         * The adapter's rows show this text: a comment by w saying hello reads "w: hello".
         */
        @Override
        public String toString() {
            return writer + ": " + content;
        }
    }
}
