/*
 * Adapts MediaPagerView to the lounge's PagedDataSource: an item with a postVideo becomes a
 * VideoPagePresenter page, and any other item becomes a PhotoViewHolder page. While attached it is
 * on the bus through CafeBusHelper's registrar and listens to the data source, so loaded items
 * update the pager and bus events change the controls, close it or report drags. Both hooks are
 * removed on detach, before the base class pauses and releases the pages.
 */
package com.naver.plug.ui.dialog;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.util.CafeBusHelper;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.mediaviewer.adapter.PagedDataSource;
import com.naver.plug.moot.ui.mediaviewer.holder.MediaViewHolder;
import com.naver.plug.moot.ui.mediaviewer.holder.PhotoViewHolder;
import com.naver.plug.moot.ui.mediaviewer.holder.VideoPagePresenter;
import com.squareup.otto.Subscribe;

/**
 * The lounge media viewer: photos ({@link PhotoViewHolder}) and videos ({@link VideoPagePresenter})
 * of a {@link PagedDataSource}, opened at a given item.
 */
public class MootMediaViewerDialog extends MediaPagerView<MediaViewHolder> {

    private final From from;
    private final PagedDataSource dataSource;
    /**
     * The position the viewer opened at; createPage compares against it so autoplay is allowed
     * only there.
     */
    private final int startIndex;

    private MootMediaViewerDialog(Context context, From from, PagedDataSource dataSource, int position) {
        super(context);
        this.from = from;
        this.dataSource = dataSource;
        this.startIndex = position;
        // start() reads the count from dataSource, so it must follow the field assignments.
        start(position);
    }

    public static MootMediaViewerDialog newInstance(Context context, From from, PagedDataSource dataSource, int position) {
        return new MootMediaViewerDialog(context, from, dataSource, position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CafeBusHelper.CafeBusRegistrar.register(this);
        // Data source changes call onDataChanged, which refreshes the pages and the counter.
        dataSource.setListener(this::onDataChanged);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is dropped before detaching so the data source no longer calls into this
        // viewer.
        dataSource.setListener(null);
        CafeBusHelper.CafeBusRegistrar.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    int getCount() {
        return dataSource.getCount();
    }

    @Override
    boolean isVideo(int position) {
        MootResponses.MootMediaResponse.Data item = dataSource.getItem(position);
        // An item missing from the data source, or one without a postVideo, is shown as a photo.
        return item != null && item.postVideo != null;
    }

    @Override
    MediaViewHolder createPage(View view, int position) {
        if (!isVideo(position)) {
            return new PhotoViewHolder(view);
        }
        VideoPagePresenter page = new VideoPagePresenter(view);
        // A banner's video plays as soon as the viewer opens on it.
        page.setPendingAutoplay(from == From.BANNER && position == startIndex);
        return page;
    }

    @Override
    View getPageView(MediaViewHolder page) {
        return page.getView();
    }

    @Override
    void bindPage(MediaViewHolder page, int position, boolean top) {
        MootResponses.MootMediaResponse.Data item = dataSource.getItem(position);
        // Items that are not available stay unbound.
        if (item != null) {
            page.bind(getContext(), from, item, top);
        }
    }

    @Override
    void releasePage(MediaViewHolder page) {
        page.release();
    }

    @Override
    void pausePage(MediaViewHolder page) {
        page.onPause();
    }

    /**
     * Same role as the cafe viewer's ControlsVisibilityEvent handler, under this class's own event
     * type.
     */
    @Subscribe
    public void onVisibility(VisibilityEvent event) {
        setControlsVisibility(event.visibility);
    }

    @Subscribe
    public void onDismiss(DismissEvent event) {
        dismiss();
    }

    @Subscribe
    public void onDragEvent(DragView.DragEvent event) {
        onDrag(event);
    }

    /**
     * A separate From from MediaViewerDialog.From, with the same values; pages receive it on every
     * bind.
     */
    public enum From {
        ARTICLE, PROFILE, BANNER, ALL_MEDIA
    }

    /**
     * Shows (View.VISIBLE) or hides (View.GONE) the viewer's controls; -1 toggles them.
     */
    public static class VisibilityEvent {
        public final int visibility;

        public VisibilityEvent(int visibility) {
            this.visibility = visibility;
        }
    }

    public static class DismissEvent {
    }
}
