/*
 * Value classes for the comment-sent bus event. The event pairs a Result, which only says whether
 * sending succeeded, with a Comment, which only names the article. All fields are final and set in
 * the constructors.
 */
package com.naver.plug.cafe.ui.input;

/**
 * The comment input's events.
 */
public class CommentInputPresenter {

    /** Posted on the bus when a comment was sent: its result and the comment. */
    public static class CommentEvent {
        public final Result result;
        public final Comment comment;

        public CommentEvent(Result result, Comment comment) {
            this.result = result;
            this.comment = comment;
        }
    }

    public static class Result {
        public final boolean success;

        public Result(boolean success) {
            this.success = success;
        }
    }

    public static class Comment {
        public final int articleId;

        public Comment(int articleId) {
            this.articleId = articleId;
        }
    }
}
