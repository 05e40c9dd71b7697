/*
 * Adapts MediaPagerView to the cafe's ArticleMediaProvider: the count and items come from the
 * provider, images become ImagePageView pages and videos become VideoPageController pages. While
 * attached it is registered on the cafe bus, so events posted by the pages can change the
 * controls, close the viewer or report drags. It also listens to the provider so that new media
 * updates the pager. Both hooks are undone on detach, before the base class releases the pages.
 */
package com.naver.plug.ui.dialog;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.mediaviewer.page.ImagePageView;
import com.naver.plug.cafe.ui.mediaviewer.page.MediaPage;
import com.naver.plug.cafe.ui.mediaviewer.page.VideoPageController;
import com.naver.plug.cafe.ui.mediaviewer.source.ArticleMediaProvider;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.util.bus.CafeBusRegistrar;
import com.squareup.otto.Subscribe;

/**
 * The cafe media viewer: photos ({@link ImagePageView}) and videos ({@link VideoPageController})
 * of an {@link ArticleMediaProvider}, opened at a given item.
 */
public class MediaViewerDialog extends MediaPagerView<MediaPage> {

    private final From from;
    private final ArticleMediaProvider provider;
    /**
     * The position the viewer opened at; only there can a banner's video autoplay.
     */
    private final int startIndex;

    private MediaViewerDialog(Context context, From from, ArticleMediaProvider provider, int index) {
        super(context);
        this.from = from;
        this.provider = provider;
        this.startIndex = index;
        // Runs after the fields are set, since start() already asks the provider for the count.
        start(index);
    }

    public static MediaViewerDialog newInstance(Context context, From from, ArticleMediaProvider provider, int index) {
        return new MediaViewerDialog(context, from, provider, index);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CafeBusRegistrar.register(this);
        // Provider changes call onDataChanged, which refreshes the pages and the counter.
        provider.setListener(this::onDataChanged);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is dropped before detaching so the provider no longer calls into this
        // viewer.
        provider.setListener(null);
        CafeBusRegistrar.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    int getCount() {
        return provider.getCount();
    }

    @Override
    boolean isVideo(int position) {
        ArticleMedia media = provider.getMedia(position);
        // A position the provider has no media for is treated as an image.
        return media != null && media.isVideo();
    }

    @Override
    MediaPage createPage(View view, int position) {
        if (!isVideo(position)) {
            return new ImagePageView(view);
        }
        VideoPageController page = new VideoPageController(view);
        // A banner's video plays as soon as the viewer opens on it.
        page.setAutoplay(from == From.BANNER && position == startIndex);
        return page;
    }

    @Override
    View getPageView(MediaPage page) {
        return page.getView();
    }

    @Override
    void bindPage(MediaPage page, int position, boolean top) {
        ArticleMedia media = provider.getMedia(position);
        // Pages whose media is not available stay unbound.
        if (media != null) {
            page.bind(getContext(), from, media, top);
        }
    }

    @Override
    void releasePage(MediaPage page) {
        page.recycle();
    }

    @Override
    void pausePage(MediaPage page) {
        page.onPause();
    }

    /**
     * Bus handlers; they receive events only while the viewer is attached, because registration
     * follows attach and detach.
     */
    @Subscribe
    public void onControlsVisibility(ControlsVisibilityEvent event) {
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
     * Where the viewer was opened from; it is passed to every page bind, and BANNER enables
     * autoplay of the start video.
     */
    public enum From {
        ARTICLE, PROFILE, BANNER, ALL_MEDIA
    }

    /**
     * Shows (View.VISIBLE) or hides (View.GONE) the viewer's controls; -1 toggles them.
     */
    public static class ControlsVisibilityEvent {
        public final int visibility;

        public ControlsVisibilityEvent(int visibility) {
            this.visibility = visibility;
        }
    }

    public static class DismissEvent {
    }
}
