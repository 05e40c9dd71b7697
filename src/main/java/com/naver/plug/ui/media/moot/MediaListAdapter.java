/*
 * Lounge variant of the grid. It reads MootMediaResponse.Data through the model's lounge calls and
 * highlights at most one selected item. It shares its simple name with the cafe adapter and
 * differs only by package.
 */
package com.naver.plug.ui.media.moot;

import android.content.Context;

import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.ui.media.MediaGridAdapter;
import com.naver.plug.ui.media.MediaModel;

/**
 * The lounge's all-photos or all-videos grid over a MediaListModel.
 */
public class MediaListAdapter extends MediaGridAdapter<MootResponses.MootMediaResponse.Data> {
    private MootResponses.MootMediaResponse.Data selectedItem;

    public MediaListAdapter(Context context, int columnCount, MediaModel model) {
        super(context, columnCount, model);
    }

    public MootResponses.MootMediaResponse.Data getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(MootResponses.MootMediaResponse.Data selectedItem) {
        this.selectedItem = selectedItem;
        // Redraws the rows so the highlight moves; this also marks the adapter as loaded.
        notifyDataSetChanged();
    }

    @Override
    protected MootResponses.MootMediaResponse.Data getMediaAt(int index) {
        return model.getItem(index);
    }

    @Override
    protected String getThumbnailUrl(MootResponses.MootMediaResponse.Data item) {
        // A video item must carry postVideo.content, and any other item must carry
        // postImage.content, or this line throws.
        return isVideo(item) ? item.postVideo.content.imageUrl : item.postImage.content.imageUrl;
    }

    @Override
    protected boolean isVideo(MootResponses.MootMediaResponse.Data item) {
        return item.isVideoItem();
    }

    @Override
    protected boolean isSelected(MootResponses.MootMediaResponse.Data item) {
        // Compared with equals; when nothing is selected (null), no cell is highlighted.
        return item.equals(selectedItem);
    }

    @Override
    protected void onClick(MootResponses.MootMediaResponse.Data item, boolean longClick) {
        if (longClick) {
            presenter.onArticleClick(item);
        } else {
            presenter.onMediaClick(item);
        }
    }
}
