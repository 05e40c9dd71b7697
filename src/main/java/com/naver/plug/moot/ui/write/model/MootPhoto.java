/*
 * Wraps a post's photo content in one public final field that the constructor sets.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A photo of a post.
 */
public class MootPhoto {

    public final Post.Content<Post.Content.Photo> photoObject;

    public MootPhoto(Post.Content<Post.Content.Photo> photoObject) {
        this.photoObject = photoObject;
    }
}
