/*
 * Loads a cafe's image or video media page by page and keeps every loaded item in one growing
 * list. reload cancels any pending request, clears the list and fetches the first page. After
 * that, reading an item near the end of the list triggers the next page, using the previous page's
 * metadata as the cursor. Each successful page is appended and then announced to the registered
 * ResponseListeners, which the presenter and the media viewer both share.
 */
package com.naver.plug.ui.media.list;

import android.content.Context;

import androidx.annotation.NonNull;

import com.naver.plug.cafe.api.requests.MediaRequests;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.CafeRequestResult;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.ui.media.MediaModel;
import com.naver.plug.ui.media.moot.MediaListModel;

import java.util.ArrayList;
import java.util.List;

public class MediaDataSource implements MediaModel {

    /**
     * Receives either a result with a null error or a null result with an error; reload reports
     * both, while page fetches report only successes.
     */
    public interface ResponseListener {
        void onResult(CafeRequestResult data, PlugError error);
    }

    /**
     * Number of media requested per page, for both videos and images.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * How close to the end a read must be to fetch more: with 40 items loaded, reading position 31
     * gives 40 < 41 and starts a fetch, while position 30 gives 40 < 40 and does not.
     */
    private static final int PREFETCH_THRESHOLD = 10;

    public final Menu.Type type;
    private final Context context;
    private List<ArticleMedia> items;
    /**
     * The request in flight, or null. loadNextPage treats non-null as busy, so only one page fetch
     * runs at a time, and reload cancels it.
     */
    private Request<CafeRequestResult> request;
    /**
     * Latest page result. Its metadata is the paging cursor and its last flag stops paging; it is
     * null before the first load and right after reload.
     */
    private CafeRequestResult lastResponse;
    private List<ResponseListener> listeners;

    MediaDataSource(Context context, Menu.Type type) {
        this.context = context;
        this.type = type;
        this.items = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    private Request<CafeRequestResult> buildRequest(CafeRequestResult.Paging paging) {
        // -1 for both ids means no cursor, which is how the first page is requested.
        int lastArticleId = paging != null ? paging.lastArticleId : -1;
        int lastAttachId = paging != null ? paging.lastAttachId : -1;
        switch (type) {
            case VIDEOS:
                return MediaRequests.videos(PAGE_SIZE, lastArticleId, lastAttachId);
            case IMAGES:
                return MediaRequests.images(PAGE_SIZE, lastArticleId, lastAttachId);
            default:
                // Only VIDEOS and IMAGES are supported; any other menu type fails as soon as a
                // request is built.
                throw new IllegalStateException("지원하지 않는 메뉴 타입입니다.");
        }
    }

    private void loadNextPage() {
        // Nothing is fetched until reload has stored a first page with metadata, so paging never
        // starts on its own.
        if (lastResponse != null && lastResponse.metadata != null) {
            // Skips while a request is pending or once the server has marked the last page.
            if (request != null || lastResponse.metadata.isLast) return;
            // The previous page's metadata serves as the cursor, supplying its last article and
            // attach ids.
            request = buildRequest(lastResponse.metadata);
            request.execute(context, new RequestListener<CafeRequestResult>() {
                public void handleSuccess(@NonNull CafeRequestResult result) {
                    lastResponse = result;
                    items.addAll(result.getMediaList());
                    notifyResult(result, null);
                }

                public void handleResult(CafeRequestResult result, PlugError error) {
                    request = null;
                }

                // onFinally clears request after both success and failure, which lets the next
                // page be fetched; a failed page is not reported to listeners.
                @Override
                public void onFinally(CafeRequestResult result, PlugError error) {
                    handleResult(result, error);
                }

                @Override
                public void onSuccess(@NonNull CafeRequestResult result) {
                    handleSuccess(result);
                }
            });
        }
    }

    @Override
    public int indexOfMedia(ArticleMedia media) {
        // Returns -1 when the media is not loaded, since List.indexOf compares with equals.
        return items.indexOf(media);
    }

    @Override
    public int indexOf(MootResponses.MootMediaResponse.Data item) {
        return 0;
    }

    @Override
    public ArticleMedia getArticleMedia(int position) {
        // The fetch is asynchronous: the item is returned from what is already loaded, and new
        // items arrive later through notifyResult.
        if (getCount() < position + PREFETCH_THRESHOLD) {
            loadNextPage();
        }
        // position must be below getCount(); the prefetch does not extend the list in time for
        // this read.
        return items.get(position);
    }

    @Override
    public void notifyResult(CafeRequestResult response, PlugError error) {
        for (ResponseListener responseListener : listeners) {
            responseListener.onResult(response, error);
        }
    }

    @Override
    public void notifyListeners(MootResponses.MootMediaResponse response, PlugError error) {
    }

    @Override
    public void addListener(ResponseListener responseListener) {
        // A listener added twice is ignored, so each listener gets one call per result.
        if (listeners.contains(responseListener)) return;
        listeners.add(responseListener);
    }

    @Override
    public void addMediaListener(MediaListModel.ResponseListener responseListener) {
    }

    @Override
    public boolean isVideos() {
        return type == Menu.Type.VIDEOS;
    }

    @Override
    public MootResponses.MootMediaResponse.Data getItem(int position) {
        return null;
    }

    @Override
    public void removeListener(ResponseListener responseListener) {
        listeners.remove(responseListener);
    }

    @Override
    public void removeMediaListener(MediaListModel.ResponseListener responseListener) {
    }

    @Override
    public boolean isImages() {
        return type == Menu.Type.IMAGES;
    }

    @Override
    public boolean isMediaLoaded(ArticleMedia media) {
        // Uses ArticleMedia equality; the presenter checks this before it acts on a click or a
        // selection.
        return items.contains(media);
    }

    @Override
    public boolean isItemLoaded(MootResponses.MootMediaResponse.Data item) {
        return false;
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
    public void reload() {
        // Any page request still in flight is cancelled and dropped before the list is cleared,
        // and the new first-page request takes its place.
        if (request != null) {
            request.cancel();
            request = null;
        }
        // Clearing lastResponse keeps loadNextPage idle until this first page arrives.
        lastResponse = null;
        items.clear();
        request = buildRequest(null);
        request.execute(context, new RequestListener<CafeRequestResult>() {
            public void handleSuccess(@NonNull CafeRequestResult result) {
                lastResponse = result;
                // Results are appended, so a listener that reads getCount during notifyResult
                // already sees the new total.
                items.addAll(result.getMediaList());
                notifyResult(result, null);
            }

            public void handleResult(CafeRequestResult result, PlugError error) {
                request = null;
            }

            @Override
            public void onFailure(@NonNull PlugError plugError) {
                notifyResult(null, plugError);
            }

            @Override
            public void onFinally(CafeRequestResult result, PlugError error) {
                handleResult(result, error);
            }

            @Override
            public void onSuccess(@NonNull CafeRequestResult result) {
                handleSuccess(result);
            }
        });
    }
}
