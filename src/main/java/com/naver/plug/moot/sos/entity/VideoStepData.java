/*
 * Extends the photo job with a map of videos. VideoWorker accepts only this type: it uploads each
 * key as a one-file list and writes the resulting video id into the matching Video value.
 */
package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

import java.util.Map;

/**
 * A post whose photos and then videos are uploaded before it is sent; the videos are keyed by the
 * local file each is uploaded from.
 */
public class VideoStepData extends PhotoStepData {

    private final Map<String, Post.Content.Video> videos;

    public VideoStepData(Post post, Map<String, Post.Content.Photo> photos, Map<String, Post.Content.Video> videos) {
        super(post, photos);
        this.videos = videos;
    }

    public Map<String, Post.Content.Video> getVideos() {
        return videos;
    }
}
