/*
 * Drives the media list screen for one menu, an image or video list shown as a multi-column grid.
 * initViews must run first: it builds the header, creates the MediaListModel and adapter, and
 * binds the swipe-to-refresh layout. start registers a listener on the model and loads when
 * nothing is cached. Model responses then refresh the adapter or show an error, and stop the
 * refresh spinner. Clicks open either the media viewer over the same model or the post detail, and
 * scene entries and write clicks are logged per menu type.
 */
package com.naver.plug.ui.media.moot;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleViewUtil;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.ViewUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.mediaviewer.MediaViewerLauncher;
import com.naver.plug.moot.ui.mediaviewer.adapter.PagedDataSource;
import com.naver.plug.ui.dialog.MootMediaViewerDialog;
import com.naver.plug.ui.media.AllMediaFragmentView;
import com.naver.plug.ui.media.MediaModel;
import com.naver.plug.ui.media.MediaPresenter;

/**
 * 미디어 > Media All 화면 Presenter
 */
public class AllMediaPresenter implements MediaPresenter {

    /**
     * Grid columns per list row: 3 on large screens, 2 otherwise. scrollToData divides item
     * indexes by this value.
     */
    private int columnCount = SdkConfig.isLargeScreen() ? 3 : 2;

    private AllMediaFragmentView view;
    private MediaModel model;
    private SwipeRefreshLayout refreshLayout;
    private Menu menu;

    private AllMediaPresenter(AllMediaFragmentView view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }

    /**
     * Shared by start and stop. A null response means the request failed, so the error is shown
     * instead of redrawing the list. The spinner is cleared in both cases, so it stops after every
     * response.
     */
    private MediaListModel.ResponseListener responseListener = new MediaListModel.ResponseListener() {
        @Override
        public void onResponse(MootResponses.MootMediaResponse response, PlugError error) {
            if (response != null) {
                ((MediaListAdapter) getListAdapter()).notifyDataSetChanged();
            } else {
                view.showError(error);
            }

            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * The menu is read from the view once here. Its type picks the photo or video endpoint and the
     * events that get logged.
     */
    public static MediaPresenter create(AllMediaFragmentView view) {
        return new AllMediaPresenter(view, view.getMenu());
    }

    @Override
    public void initViews() {
        int headerHeight = ViewUtils.dpToPx(SdkConfig.isLargeScreen() ? 64.0F : 56.0F);

        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // Inflating with the list as parent, but without attaching, gives the header list layout
        // params, so its height can be set before addHeaderView.
        View header = inflater.inflate(R.layout.item_media_header, getListView(), false);
        header.getLayoutParams().height = headerHeight;
        getListView().addHeaderView(header);
        // Hidden while the first load is pending, so the empty message does not flash before data
        // arrives.
        getListView().getEmptyView().setVisibility(View.INVISIBLE);

        int columnCount = SdkConfig.isLargeScreen() ? 3 : 2;
        model = new MediaListModel(menu.getType());
        view.setListAdapter(new MediaListAdapter(view.getContext(), columnCount, model));

        // bind swipe layout
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
        // A pull reloads through onShow, which redraws the list and logs a scene enter. The
        // spinner is turned off by responseListener once the model answers.
        refreshLayout.setOnRefreshListener(this::onShow);
        refreshLayout.setProgressViewOffset(false, ViewUtils.dpToPx(48.0F), ViewUtils.dpToPx(112.0F));

        // set empty message
        view.setEmptyMessage(R.drawable.cf_icon_error_info, R.string.article_empty);

        // set write button
        ArticleViewUtil.setVisible(view.findViewById(R.id.back), false);
        ArticleViewUtil.bindWriteButton(view.findViewById(R.id.article_write), -1, this::openWrite);
    }

    @Override
    public void selectMedia(MootResponses.MootMediaResponse.Data data) {
        // Scrolls only when the model reports the item as already loaded, so the list does not
        // jump to an index it cannot show.
        if (model.isItemLoaded(data)) {
            scrollToData(data);
        }
    }

    private void openWrite() {
    }

    @Override
    public void selectMedia(ArticleMedia articleMedia) {

    }

    @Override
    public void start() {
        // Registered before load so that the response to the first request is not missed.
        model.addMediaListener(responseListener);
        if (model.isEmpty()) {
            load();
        }
        logSceneEnter();
    }

    @Override
    public void stop() {
        model.removeMediaListener(responseListener);
    }

    @Override
    public void onMediaClick(ArticleMedia media) {

    }

    @Override
    public void onArticleClick(ArticleMedia media) {
    }

    @Override
    public void onMediaClick(MootResponses.MootMediaResponse.Data data) {
        // indexOf returns -1 when the item is not among the loaded items, and in that case the
        // viewer is not opened.
        int startPosition = model.indexOf(data);
        if (startPosition != -1) {
            // The viewer pages over the same model, so items appended while paging in the viewer
            // also appear in this list.
            PagedDataSource dataSource = new MediaDataProvider(model);
            MediaViewerLauncher.show(MootMediaViewerDialog.newInstance(view.getContext(), MootMediaViewerDialog.From.ALL_MEDIA, dataSource, startPosition));
        }
    }

    @Override
    public void onArticleClick(MootResponses.MootMediaResponse.Data data) {
        // Photo and video are checked separately, and the post number comes from whichever part
        // the item carries.
        if (data.isPhotoItem()) {
            MediaTabs.showArticleDetail(data.postImage.postNo);
        }
        if (data.isVideoItem()) {
            MediaTabs.showArticleDetail(data.postVideo.postNo);
        }
    }

    @Override
    public void load() {
        model.reload();
    }

    @Override
    public void onShow() {
        view.reloadList();
        logSceneEnter();
    }

    @Override
    public ListView getListView() {
        return view.getListView();
    }

    @Override
    public ListAdapter getListAdapter() {
        return view.getListAdapter();
    }

    private void scrollToData(MootResponses.MootMediaResponse.Data data) {
        if (data != null && !data.equals(((MediaListAdapter) getListAdapter()).getSelectedItem())) {
            ((MediaListAdapter) getListAdapter()).setSelectedItem(data);
            // Each row holds columnCount items, so the row is the index divided by that count,
            // shifted past the header rows. For example, item 7 with 2 columns and one header
            // lands on row 7 / 2 + 1 = 4.
            int scrollPosition = model.indexOf(data) / columnCount + view.getListView().getHeaderViewsCount();
            view.getListView().setSelection(scrollPosition);
        }
    }

    @Override
    public void logSceneEnter() {
        if (menu != null) {
            // Menu types other than images and videos log nothing.
            if (menu.getType() == Menu.Type.IMAGES) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (menu.getType() == Menu.Type.VIDEOS){
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }

    @Override
    public void logWriteClick() {
        if (menu != null) {
            if (menu.getType() == Menu.Type.IMAGES) {
                JackpotLogger.log(JackpotEvent.CLICK.MEDIA_IMAGE_LIST_POST);
            } else if (menu.getType() == Menu.Type.VIDEOS){
                JackpotLogger.log(JackpotEvent.CLICK.MEDIA_VIDEO_LIST_POST);
            }
        }
    }
}
