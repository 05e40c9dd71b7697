/*
 * Builds the first requests of a list screen. The lounge and community-info requests go to the
 * moot host under the community id from SdkConfig. The connection and menus requests are delegated
 * to UploadRequests and MediaRequests, so their paths live in one place. request picks between
 * cafe and community info by SdkConfig.isCafe, and every execution passes through one raw-typed
 * helper.
 */
package com.naver.plug.cafe.api.requests;

import android.content.Context;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.ConnectionResponse;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * The requests that a list screen of either channel starts from: the community's lounges, the cafe's connection
 * and menus, the community info of the lounge shown and the cafe's info; each is built when used, for the
 * community given to Glink.init.
 */
public class ArticleListRequests {

    /**
     * Built but not sent; the caller executes it. The community id is read when the request is
     * built, not cached here.
     */
    public static Request<MootResponses.MootLoungesResponse> forMootChannelsRequest() {
        return new RequestBuilder<MootResponses.MootLoungesResponse>()
                .method(CafeApi.GET)
                .host(SdkConfig.getInstance().hosts.mootHost)
                .path("/moot/communities/" + SdkConfig.getCommunityId() + "/lounges")
                .responseClass(MootResponses.MootLoungesResponse.class)
                .toRequest();
    }

    public static Request<ConnectionResponse.ConnectionData> connectionsRequest() {
        return UploadRequests.connections();
    }

    public static Request<Responses.MenusResponse> menusRequest() {
        return MediaRequests.menus();
    }

    private ArticleListRequests() {
    }

    /** The community as the lounge shown sees it, with the lounge's boards (MootResponses.MootCommunityInfo). */
    public static void requestCommunityInfo(Context context, RequestListener<Response> listener) {
        // The loungeNo parameter is read from SdkConfig.getLounge() while building, so a lounge
        // must be set before this is called.
        execute(new RequestBuilder<MootResponses.MootCommunityInfo>()
                .method(CafeApi.GET)
                .host(SdkConfig.getInstance().hosts.mootHost)
                .path("/moot/communities/" + SdkConfig.getCommunityId() + "/info")
                .parameter("loungeNo", SdkConfig.getLounge().getLoungeId())
                .responseClass(MootResponses.MootCommunityInfo.class)
                .toRequest(), context, listener);
    }

    /** The cafe's info: its menus and the names of its photo and video lists (Responses.MenusResponse). */
    public static void requestCafeInfo(Context context, RequestListener<Response> listener) {
        execute(MediaRequests.menus(), context, listener);
    }

    /** The info of the channel shown: the cafe's, or the community's from the lounge. */
    public static void request(Context context, RequestListener<Response> listener) {
        // The listener is typed on Response because the two branches answer with different
        // classes: MenusResponse for a cafe and MootCommunityInfo for a lounge.
        if (SdkConfig.isCafe()) {
            requestCafeInfo(context, listener);
        } else {
            requestCommunityInfo(context, listener);
        }
    }

    /**
     * The raw Request lets one listener typed on Response receive any response subclass; that
     * unchecked call is why the warnings are suppressed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void execute(Request request, Context context, RequestListener<Response> listener) {
        request.execute(context, listener);
    }
}
