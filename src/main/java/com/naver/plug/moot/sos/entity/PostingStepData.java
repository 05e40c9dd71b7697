/*
 * Wraps the Post that every step of a job reads and fills. The post reference is fixed at
 * construction, and newPost can be set afterwards.
 */
package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

/**
 * A post to create (post number 0) or update, carried through the posting steps.
 */
public class PostingStepData extends StepBaseData {

    private final Post post;
    private boolean newPost;

    public PostingStepData(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }

    public void setNewPost(boolean newPost) {
        this.newPost = newPost;
    }
}
