/*
 * Loads the community's banners each time the view is attached and lists them by title; tapping a
 * row opens that banner's article through MediaTabs. The request is built fresh on every attach,
 * then cancelled and dropped on detach, so a re-attached view fetches again. A message view shows
 * the empty-state text or the error text, and is hidden when there is nothing to say.
 */
package com.naver.plug.ui.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.base.FragmentView;

import java.util.List;

/**
 * 커뮤니티의 배너 목록 탭입니다. 배너를 누르면 배너가 가리키는 글을 엽니다.
 */
public class BannersFragmentView extends FragmentView {

    private final ArrayAdapter<Banner> adapter;
    private final TextView messageView;
    /**
     * Held only between attach and detach so the detach step can cancel the call in flight; null
     * otherwise.
     */
    private Request<BannersResponse> request;

    public static BannersFragmentView newInstance(Context context) {
        return new BannersFragmentView(context);
    }

    private BannersFragmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_banners, this, true);
        messageView = findViewById(R.id.banner_message);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.banner_list);
        listView.setAdapter(adapter);
        // The adapter's items are Banner objects, so the clicked position maps straight to the
        // banner's articleId.
        listView.setOnItemClickListener((parent, view, position, id) ->
                MediaTabs.showLinkArticle(adapter.getItem(position).articleId));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Path is /cafe/<community id>/banners on the configured API host; for community 42 that
        // is /cafe/42/banners.
        request = new RequestBuilder<BannersResponse>()
                .method(com.android.volley.Request.Method.GET)
                .host(SdkConfig.getInstance().hosts.apiHost)
                .path("/cafe/" + SdkConfig.getCommunityId() + "/banners")
                .responseClass(BannersResponse.class)
                .toRequest();
        request.execute(getContext(), new RequestListener<BannersResponse>() {
            @Override
            public void onSuccess(@NonNull BannersResponse response) {
                // Clearing first replaces the rows instead of appending, so a second attach does
                // not list each banner twice.
                adapter.clear();
                adapter.addAll(response.banners);
                // An empty list shows the empty-state text; a non-empty one passes null, which
                // hides the message.
                showMessage(response.banners.isEmpty() ? getContext().getString(R.string.plug_banners_empty) : null);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                showMessage(error.errorMessage);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * A null message clears and hides the view; any other text, even an empty one, leaves it
     * visible.
     */
    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public static class BannersResponse extends Response {
        public List<Banner> banners;
    }

    public static class Banner {
        public int bannerId;
        public String title;
        public int articleId;

        /**
         * ArrayAdapter with simple_list_item_1 shows each item's toString(), so this decides the
         * row text.
         */
        @Override
        public String toString() {
            return title;
        }
    }
}
