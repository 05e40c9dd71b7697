/*
 * Wraps a post's meme as photo-typed content, kept in one public final field that the constructor
 * sets.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A meme of a post, shown as a photo with its text drawn in.
 */
public class MootMeme {

    public final Post.Content<Post.Content.Photo> memeContent;

    public MootMeme(Post.Content<Post.Content.Photo> memeContent) {
        this.memeContent = memeContent;
    }
}
