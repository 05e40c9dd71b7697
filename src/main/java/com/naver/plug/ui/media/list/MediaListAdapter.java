/*
 * Cafe variant of the grid. It reads ArticleMedia through the model's cafe calls and highlights at
 * most one selected media item.
 */
package com.naver.plug.ui.media.list;

import android.content.Context;
import android.net.Uri;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.ui.media.MediaGridAdapter;
import com.naver.plug.ui.media.MediaModel;

/**
 * The cafe's all-images or all-videos grid over a MediaDataSource.
 */
public class MediaListAdapter extends MediaGridAdapter<ArticleMedia> {
    private ArticleMedia selectedMedia;

    public MediaListAdapter(Context context, int columnCount, MediaModel model) {
        super(context, columnCount, model);
    }

    public ArticleMedia getSelectedMedia() {
        return selectedMedia;
    }

    public void setSelectedMedia(ArticleMedia selectedMedia) {
        this.selectedMedia = selectedMedia;
        // Redraws the rows so the highlight moves; this also marks the adapter as loaded.
        notifyDataSetChanged();
    }

    @Override
    protected ArticleMedia getMediaAt(int index) {
        return model.getArticleMedia(index);
    }

    @Override
    protected String getThumbnailUrl(ArticleMedia media) {
        Uri uri = media.getImageUri();
        // Media without an image URI passes a null URL to ImageLoader.
        return uri == null ? null : uri.toString();
    }

    @Override
    protected boolean isVideo(ArticleMedia media) {
        return media.isVideo();
    }

    @Override
    protected boolean isSelected(ArticleMedia media) {
        // Compared with equals; when nothing is selected (null), no cell is highlighted.
        return media.equals(selectedMedia);
    }

    @Override
    protected void onClick(ArticleMedia media, boolean longClick) {
        if (longClick) {
            presenter.onArticleClick(media);
        } else {
            presenter.onMediaClick(media);
        }
    }
}
