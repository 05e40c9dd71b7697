/*
 * Pairs a poll with the number of the post it belongs to, so a vote can be sent for that post;
 * both are fixed at construction.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A poll of a post, with the post it is voted in.
 */
public class MootPoll {

    private final long postNo;
    private final Post.Content.Poll poll;

    public MootPoll(long postNo, Post.Content.Poll poll) {
        this.postNo = postNo;
        this.poll = poll;
    }

    public long getPostNo() {
        return postNo;
    }

    public Post.Content.Poll getPoll() {
        return poll;
    }
}
