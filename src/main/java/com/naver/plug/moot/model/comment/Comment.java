package com.naver.plug.moot.model.comment;

import com.naver.plug.moot.model.Post.Post;

/**
 * A comment of a moot post. A comment removed by its writer or by a manager stays in the list, marked deleted.
 */
public class Comment {

    private long commentNo;
    private long postNo;
    private String text;
    private Post.Writer writer;
    private long createdAt;
    private boolean deleted;
    private boolean forcedDeletion;
    private boolean userDeletion;

    public long getCommentNo() {
        return commentNo;
    }

    public long getPostNo() {
        return postNo;
    }

    public String getText() {
        return text;
    }

    public Post.Writer getWriter() {
        return writer;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isForcedDeletion() {
        return forcedDeletion;
    }

    public boolean isUserDeletion() {
        return userDeletion;
    }

    public void setUserDeletion(boolean userDeletion) {
        this.userDeletion = userDeletion;
    }
}
