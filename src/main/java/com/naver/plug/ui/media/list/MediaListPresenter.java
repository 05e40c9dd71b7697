/*
 * Drives the grid screen that lists all of a cafe's images or videos. initViews must run first,
 * because it builds the header, the adapter, the MediaDataSource and the pull-to-refresh layout
 * that the other methods use. start registers the result callback and loads if nothing is loaded
 * yet, and stop unregisters it. load fetches cafe info and, on success, reloads the data source
 * from the first page. Clicks either open a paged media viewer over the same data source or show
 * the article, while selectMedia scrolls the grid to a given item.
 */
package com.naver.plug.ui.media.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleListRequests;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.CafeRequestResult;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleViewUtil;
import com.naver.plug.cafe.ui.mediaviewer.ArticleMediaViewer;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.ViewUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.ui.dialog.MediaViewerDialog;
import com.naver.plug.ui.media.AllMediaFragmentView;
import com.naver.plug.ui.media.MediaModel;
import com.naver.plug.ui.media.MediaPresenter;

public class MediaListPresenter implements MediaPresenter {

    private AllMediaFragmentView view;
    private MediaModel dataSource;
    private Menu menu;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Grid columns, 3 in landscape and 2 otherwise, fixed when the presenter is created;
     * scrollToMedia divides by it to turn a media index into a grid row.
     */
    private int columnCount = SdkConfig.isLandscape() ? 3 : 2;

    /**
     * A result refreshes the grid adapter, while a null result means the reload failed and the
     * error is shown. Either way the refresh spinner stops, so refreshLayout must already be set
     * by initViews.
     */
    private MediaDataSource.ResponseListener responseCallback = new MediaDataSource.ResponseListener() {
        @Override
        public void onResult(CafeRequestResult result, PlugError error) {
            if (result != null) {
                ((MediaListAdapter) getListAdapter()).notifyDataSetChanged();
            } else {
                view.showError(error);
            }
            refreshLayout.setRefreshing(false);
        }
    };

    private MediaListPresenter(AllMediaFragmentView view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }

    /**
     * The menu is read from the view once, at creation, and is later updated in place when its
     * name is loaded.
     */
    public static MediaPresenter create(AllMediaFragmentView view) {
        return new MediaListPresenter(view, view.getMenu());
    }

    private void scrollToMedia(ArticleMedia selectedMedia) {
        // Skips when the media is already the adapter's selection, so selecting it again does not
        // scroll again.
        if (selectedMedia != null && !selectedMedia.equals(((MediaListAdapter) view.getListAdapter()).getSelectedMedia())) {
            ((MediaListAdapter) view.getListAdapter()).setSelectedMedia(selectedMedia);
            // 해당 미디어가 미디어 전체 그리드보기에서 위치한곳으로 스크롤
            int scrollPosition = dataSource.indexOfMedia(selectedMedia) / columnCount + view.getListView().getHeaderViewsCount();
            // Row is index / columns + header rows: with 2 columns and one header, media at index
            // 5 lands on row 5 / 2 + 1 = 3.
            view.getListView().setSelection(scrollPosition);
        }
    }

    @Override
    public void initViews() {
        // Inflated with the list as parent but not attached, so it gets layout params whose height
        // can be set before addHeaderView.
        View header = LayoutInflater.from(view.getContext()).inflate(R.layout.item_media_header, getListView(), false);
        // Header height is 64dp in landscape and 56dp otherwise.
        header.getLayoutParams().height = ViewUtils.dpToPx(SdkConfig.isLandscape() ? 64.0F : 56.0F);
        getListView().addHeaderView(header);
        getListView().getEmptyView().setVisibility(View.INVISIBLE);

        int columnCount = SdkConfig.isLandscape() ? 3 : 2;
        // The data source is created here, not in the constructor, so start, the click handlers
        // and selectMedia all depend on initViews having run.
        dataSource = new MediaDataSource(view.getContext(), menu.getType());
        view.setListAdapter(new MediaListAdapter(view.getContext(), columnCount, dataSource));

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(RefreshListener.create(this));
        // The spinner starts at 48dp and ends at 112dp from the top, without scaling.
        refreshLayout.setProgressViewOffset(false, ViewUtils.dpToPx(48.0F), ViewUtils.dpToPx(112.0F));

        view.setEmptyMessage(R.drawable.cf_icon_error_info, R.string.article_empty);
        ArticleViewUtil.setVisible(view.findViewById(R.id.back), false);
        // Write button clicks come back to this presenter through WriteClickListener.
        ArticleViewUtil.bindWriteButton(view.findViewById(R.id.article_write), -1, WriteClickListener.create(this));
    }

    @Override
    public void onMediaClick(ArticleMedia articleMedia) {
        // Media that is not in the loaded list, or is restricted (checked here with false and with
        // true for article clicks), is ignored.
        if (dataSource.isMediaLoaded(articleMedia)) {
            if (!articleMedia.isRestricted(false)) {

                int selectedPosition = dataSource.indexOfMedia(articleMedia);

                // The viewer pages over the same data source, so swiping near its end loads more
                // pages, and those appear in this grid as well.
                MediaPagingSource provider = new MediaPagingSource(dataSource);
                MediaViewerDialog dialog =
                        MediaViewerDialog.newInstance(view.getContext(), MediaViewerDialog.From.ALL_MEDIA, provider, selectedPosition);
                ArticleMediaViewer.showDialog(dialog);
            }
        }
    }

    @Override
    public void onMediaClick(MootResponses.MootMediaResponse.Data item) {
    }

    @Override
    public void start() {
        dataSource.addListener(responseCallback);

        // Loads only when nothing is loaded yet, so returning to the screen keeps the current
        // list; scene entry is logged every time.
        if (dataSource.isEmpty()) {
            load();
        }
        logSceneEnter();
    }

    @Override
    public void onArticleClick(ArticleMedia articleMedia) {
        if (dataSource.isMediaLoaded(articleMedia)) {
            if (!articleMedia.isRestricted(true)) {
                MediaTabs.showArticleDetail(articleMedia.articleId);
            }
        }
    }

    @Override
    public void onArticleClick(MootResponses.MootMediaResponse.Data item) {
    }

    @Override
    public void stop() {
        // After stop, results no longer touch the grid or the spinner; a request already in flight
        // is not cancelled.
        dataSource.removeListener(responseCallback);
    }

    @Override
    public void selectMedia(ArticleMedia selectedMedia) {
        // Selecting media that is not in the loaded list does nothing.
        if (dataSource.isMediaLoaded(selectedMedia)) {
            scrollToMedia(selectedMedia);
        }
    }

    @Override
    public void selectMedia(MootResponses.MootMediaResponse.Data item) {
    }

    @Override
    public void load() {
        // Cafe info gates the media load: only on success is the error hidden and the data source
        // reloaded from its first page. On failure, the error is shown and the current list is
        // left as is.
        ArticleListRequests.requestCafeInfo(view.getContext(), new RequestListener<Response>() {
            @Override
            public void onFailure(@NonNull PlugError plugError) {
                view.showError(plugError);
            }

            @Override
            public void onSuccess(@NonNull Response response) {
                view.hideError();
                dataSource.reload();
            }
        });

        // When the menu has no name yet, the menus request supplies one; this request runs
        // alongside the cafe info request, not after it.
        if (TextUtils.isEmpty(menu.getMenuName())) {
            ArticleListRequests.menusRequest().execute(view.getContext(), new RequestListener<Responses.MenusResponse>() {
                @Override
                public void onSuccess(@NonNull Responses.MenusResponse result) {
                    onMenusLoaded(result);
                }

                // IMAGES menus take the all-photos label and every other type takes the all-videos
                // label, and then the view is redrawn with it.
                public void onMenusLoaded(@NonNull Responses.MenusResponse result) {
                    // set menu name based on menu type
                    menu.setMenuName(menu.getType() == Menu.Type.IMAGES ? result.metadata.allPhotos : result.metadata.allVideos);
                    view.updateView();
                }
            });
        }
    }

    @Override
    public void onShow() {
        // Redraws the view and logs scene entry without reloading any data.
        view.updateView();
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

    @Override
    public void logSceneEnter() {
        // Logs nothing when the menu is null or its type is neither IMAGES nor VIDEOS.
        if (menu != null) {
            // JACKPOT: 이미지/동영상 전체 리스트 화면 진입
            if (menu.getType() == Menu.Type.IMAGES) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }

    // 작성버튼 클릭
    @Override
    public void logWriteClick() {
        // Same type split as logSceneEnter, but for the write-button click event.
        if (menu != null) {
            // JACKPOT: 이미지/동영상 전체 리스트 - 작성버튼 클릭
            if (menu.getType() == Menu.Type.IMAGES) {
                JackpotLogger.log(JackpotEvent.CLICK.MEDIA_IMAGE_LIST_POST);
            } else if (menu.getType() == Menu.Type.VIDEOS) {
                JackpotLogger.log(JackpotEvent.CLICK.MEDIA_VIDEO_LIST_POST);
            }
        }
    }
}
