/*
 * Holds the loaded photo or video items for one menu type and fetches them from the community
 * media API. reload replaces the list with the first page, and getItem requests the next page when
 * the last loaded item is read and appends it. Results and errors reach registered
 * ResponseListeners through notifyListeners, where a null response marks a failure. lastResponse
 * keeps the paging state for the next request.
 */
package com.naver.plug.ui.media.moot;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.CafeRequestResult;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.ui.media.MediaModel;
import com.naver.plug.ui.media.list.MediaDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 미디어 > All Media 리스트 모델
 *  - 데이터 로드
 */
public class MediaListModel implements MediaModel {

    private final Menu.Type type;

    /**
     * The last page response received. Its paging decides whether the next page is requested and
     * from where.
     */
    MootResponses.MootMediaResponse lastResponse;
    List<MootResponses.MootMediaResponse.Data> items;
    private List<ResponseListener> listeners;
    private Request<CafeRequestResult> pendingRequest;


    MediaListModel(Menu.Type postSearchType) {
        this.type = postSearchType;
        items = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    @Override
    public void notifyResult(CafeRequestResult result, PlugError error) {

    }

    @Override
    public void notifyListeners(MootResponses.MootMediaResponse mediaResponse, PlugError error) {
        for (ResponseListener listener : listeners) {
            listener.onResponse(mediaResponse, error);
        }
    }

    @Override
    public void addMediaListener(ResponseListener listener) {
        // Duplicates are ignored, so a listener added twice is still notified only once per
        // response.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeMediaListener(ResponseListener listener) {
            listeners.remove(listener);
    }

    @Override
    public void addListener(MediaDataSource.ResponseListener listener) {}

    @Override
    public void removeListener(MediaDataSource.ResponseListener listener) {}

    @Override
    public boolean isVideos() {
        return type == Menu.Type.VIDEOS;
    }

    @Override
    public boolean isImages() {
        return type == Menu.Type.IMAGES;
    }

    @Override
    public boolean isItemLoaded(MootResponses.MootMediaResponse.Data data) {
        return false;
    }

    @Override
    public int indexOf(MootResponses.MootMediaResponse.Data data) {
        return items.indexOf(data);
    }

    @Override
    public int indexOfMedia(ArticleMedia articleMedia) {
        return 0;
    }

    @Override
    public boolean isMediaLoaded(ArticleMedia articleMedia) {
        return false;
    }

    @Override
    public ArticleMedia getArticleMedia(int index) {
        return null;
    }

    public boolean containsItem(MootResponses.MootMediaResponse.Data data) {
        return items.contains(data);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public MootResponses.MootMediaResponse.Data getItem(int position) {
        if (position == -1) {
            return null;
        }

        // 다음 아이템이 없으면서 다음 페이지를 가지고 있으면 로딩한다(페이징)
        if (getCount() <= position + 1 && lastResponse.paging.hasNextPage()) {
            MootRequests.getMoreMedia(SdkConfig.getCommunityId(), getApiPath(), lastResponse.paging, response -> {
                Map<String, String> nextPageParams = response.paging.getNextPageParams();
                // the same page may be requested more than once; only append a new one
                if (lastResponse.paging.getNextPageParams() != null
                        && (nextPageParams == null
                        || !nextPageParams.get("mediaNo").equals(lastResponse.paging.getNextPageParams().get("mediaNo")))) {
                    items.addAll(response.data);
                    // 데이터 변경 알림
                    notifyListeners(response, null);
                }
                // Stored even when the page was skipped, so the next request starts from the
                // newest paging.
                lastResponse = response;
            }, error -> { });
        }
        // Returned from the current list. An appended page only shows up after listeners are
        // notified.
        return items.get(position);
    }

    @Override
    public void reload() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        // Cleared at once so that getCount and isEmpty report zero while the new first page loads.
        items.clear();
        MootRequests.getMedia(SdkConfig.getCommunityId(), getApiPath(), response -> {
            lastResponse = response;
            // The list is replaced by the response's list rather than copied into.
            items = response.data;
            notifyListeners(response, null);
        }, ErrorForwarder.create(this));
    }

    private String getApiPath() {
        // Any type other than images uses the video path.
        return isImages() ? "/photos" : "/videos";
    }

    public interface ResponseListener {
        void onResponse(MootResponses.MootMediaResponse response, PlugError error);
    }
}
