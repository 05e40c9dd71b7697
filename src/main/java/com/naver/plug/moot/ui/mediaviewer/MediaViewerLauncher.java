/*
 * Builds the list of pages for the full-screen media viewer and opens it as a dialog.
 * showArticleMedia turns an article's photo, meme, giphy and video contents into response data
 * objects in content order, and finds the page that matches the tapped URL. showProfileImage wraps
 * a single URL. Both pass their list to showMedia, which wraps it in a MediaListAdapter, creates
 * the dialog on SdkConfig's current activity and shows it. Images become postImage items through
 * toMediaData, while videos become postVideo items that carry the thumbnail URL and the video id.
 */
package com.naver.plug.moot.ui.mediaviewer;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.api.response.MootResponses.MootMediaResponse;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.articledetail.ArticleDetailData;
import com.naver.plug.moot.ui.mediaviewer.adapter.MediaListAdapter;
import com.naver.plug.ui.dialog.MootMediaViewerDialog;

import java.util.ArrayList;
import java.util.List;

public class MediaViewerLauncher {
    /**
     * selectedUrl must be non-null, because contains is called on it for each media item. The
     * match is a substring test, so selectedUrl may carry extra text around the item's URL; if
     * several items match, the last one wins. Content types outside the four cases add no page and
     * do not advance index. Example: contents [photo A, text, video V], tapped on V's thumbnail
     * URL, give the list [A, V] and startPage 1.
     */
    public static void showArticleMedia(ArticleDetailData data, String selectedUrl) {
        MootMediaViewerDialog.From from = MootMediaViewerDialog.From.ARTICLE;
        List<MootMediaResponse.Data> list = new ArrayList<>();
        int startPage = 0;
        int index = 0;

        List<Post.Content> contents = data.getContents();
        for (Post.Content c : contents) {
            switch (c.getContentType()) {
                case PHOTO: {
                    Post.Content.Photo photo = (Post.Content.Photo)c.getContent();
                    list.add(toMediaData(photo.getImageUrl()));
                    if (selectedUrl.contains(photo.getImageUrl())) {
                        startPage = index;
                    }
                    index++;
                    break;
                }
                case MEME: {
                    Post.Content.Meme meme =
                        (Post.Content.Meme) c.getContent();
                    list.add(toMediaData(meme.getImageUrl()));
                    if (selectedUrl.contains(meme.getImageUrl())) {
                        startPage = index;
                    }
                    index++;
                    break;
                }
                case GIPHY: {
                    Post.Content.Giphy giphy =
                        (Post.Content.Giphy) c.getContent();
                    list.add(toMediaData(giphy.getImageUrl()));
                    if (selectedUrl.contains(giphy.getImageUrl())) {
                        startPage = index;
                    }
                    index++;
                    break;
                }
                // Videos are matched against their thumbnail URL, not their video id.
                case VIDEO: {
                    MootMediaResponse.Data item = new MootMediaResponse.Data();

                    MootMediaResponse.PostVideo postVideo = new MootMediaResponse.PostVideo();
                    MootMediaResponse.Content content = new MootMediaResponse.Content();
                    Post.Content.Video video =
                        (Post.Content.Video) c.getContent();
                    content.imageUrl = video.getImageUrl();
                    content.videoId = video.getVideoId();
                    postVideo.content = content;

                    item.postVideo = postVideo;
                    if (selectedUrl.contains(video.getImageUrl())) {
                        startPage = index;
                    }
                    list.add(item);
                    index++;
                    break;
                }
            }
        }

        // Passing startPage keeps the viewer opened on the tapped item; with an empty list the position is
        // 0 anyway.
        showMedia(from, list, startPage);
    }

    /**
     * position indexes into list, and the adapter returns null for any index outside it.
     */
    public static void showMedia(MootMediaViewerDialog.From from, List<MootResponses.MootMediaResponse.Data> list, int position) {
        MediaListAdapter adapter = new MediaListAdapter(list);
        MootMediaViewerDialog dialog =
            MootMediaViewerDialog.newInstance(SdkConfig.getActivity(), from, adapter,
                position);
        show(dialog);
    }

    /**
     * Every viewer opened here is shown under the same tag string.
     */
    public static void show(MootMediaViewerDialog dialog) {
        dialog.show("com.naver.glink.image-viewer");
    }

    /**
     * A profile image opens as a one-page viewer at position 0, with the PROFILE origin.
     */
    public static void showProfileImage(String url) {
        MootMediaViewerDialog.From from = MootMediaViewerDialog.From.PROFILE;
        List<MootMediaResponse.Data> list = new ArrayList<>();
        list.add(toMediaData(url));
        showMedia(from, list, 0);
    }

    /**
     * Wraps a bare image URL in the nested Data, PostImage and Content shape. Only postImage is
     * set on the result, and postVideo stays unset.
     */
    private static MootMediaResponse.Data toMediaData(String url) {
        MootMediaResponse.Data item = new MootMediaResponse.Data();
        MootMediaResponse.PostImage postImage = new MootMediaResponse.PostImage();
        MootMediaResponse.Content content = new MootMediaResponse.Content();
        content.imageUrl = url;
        postImage.content = content;
        item.postImage = postImage;
        return item;
    }
}
