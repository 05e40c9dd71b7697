/*
 * Wraps a post's GIF as photo-typed content, kept in one public final field that the constructor
 * sets.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * An animated GIF of a post, shown as a photo.
 */
public class MootGiphy {

    public final Post.Content<Post.Content.Photo> giphyContent;

    public MootGiphy(Post.Content<Post.Content.Photo> giphyContent) {
        this.giphyContent = giphyContent;
    }
}
