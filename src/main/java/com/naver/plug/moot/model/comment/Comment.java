/*
 * Holds one comment as the server sends it. Every field is read through a getter, and only
 * userDeletion can be changed after the object is built.
 */
package com.naver.plug.moot.model.comment;

/**
 * A comment of a moot post. A comment removed by its writer or by a manager stays in the list, marked deleted.
 */
public class Comment {

    private long commentNo;
    private long postNo;
    private String text;
    private String writerName;
    /**
     * deleted decides whether the row shows the comment at all. forcedDeletion and userDeletion
     * then tell who removed it, and the deleted-comment row picks its message from forcedDeletion.
     */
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

    public String getWriterName() {
        return writerName;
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
