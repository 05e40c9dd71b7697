/*
 * Adds a photo map to a posting job. The map is stored as given, not copied, so the Photo objects
 * in it are the same ones the post's contents point to.
 */
package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

import java.util.Map;

/**
 * A post whose photos are uploaded first: each photo of the map is one of the post's contents, so
 * the uploaded URL lands in the post.
 */
public class PhotoStepData extends PostingStepData {

    private final Map<String, Post.Content.Photo> photos;

    public PhotoStepData(Post post, Map<String, Post.Content.Photo> photos) {
        super(post);
        this.photos = photos;
    }

    public Map<String, Post.Content.Photo> getPhotos() {
        return photos;
    }
}
