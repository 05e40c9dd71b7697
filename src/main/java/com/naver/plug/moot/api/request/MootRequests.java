/*
 * Each public method puts together a path or URL, its parameters or a body, and the result type,
 * then calls the private send(). send() picks the host, chooses between a query or form and a JSON
 * body, adds the user headers when signed in, and queues the request through ApiRequest.send.
 * Callers' maps, such as a Paging's next-page map, are copied before keys are added, so they are
 * never changed. The lounge id is read from SdkConfig when the call is made. createPost,
 * updatePost and the two upload-key calls take the error callback before the listener, the reverse
 * of the other calls.
 */
package com.naver.plug.moot.api.request;

import android.net.Uri;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.core.PlugCore;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The moot API ({@code {mootHost}/moot/...}, the play keys at {@code {vodHost}/vod/...}): each call sends its request
 * at once and returns it, so that the caller can cancel it. The signed-in user goes along in the X-Moot-User header.
 */
public class MootRequests {

    static final String USER_HEADER = "X-Moot-User";
    /**
     * send() percent-encodes the nickname before it goes in this header; a space becomes %20.
     */
    static final String NICKNAME_HEADER = "X-Moot-Nickname";

    private MootRequests() {
    }

    /** The post's text contents in the device's language. */
    public static ApiRequest<MootResponses.MootTranslatePost> translatePost(int postNo,
            Response.Listener<MootResponses.MootTranslatePost> listener, MootErrorCallback errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        // The bare language code of the device locale, for example "en", with no country part.
        params.put("targetLanguage", Locale.getDefault().getLanguage());
        // GET, so targetLanguage travels in the query string.
        return send(Method.GET, "/lounges/" + SdkConfig.getLounge().getLoungeId() + "/posts/" + postNo + "/translation",
                params, MootResponses.MootTranslatePost.class, listener, errorCallback);
    }

    public static ApiRequest<MootResponses.MootTranslateText> translateText(String text,
            Response.Listener<MootResponses.MootTranslateText> listener, MootErrorCallback errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("text", text);
        params.put("targetLanguage", Locale.getDefault().getLanguage());
        // POST, so the text to translate goes in the form body, not the URL.
        return send(Method.POST, "/translation", params, MootResponses.MootTranslateText.class, listener, errorCallback);
    }

    /** A page of the posts under uri (a lounge's or a board's), from the paging's next-page parameters. */
    public static ApiRequest<MootResponses.MootBoardPostsResponse> getBoardPosts(String uri, Map<String, String> pageParams,
            Response.Listener<MootResponses.MootBoardPostsResponse> listener, MootErrorCallback errorCallback) {
        // A null pageParams becomes an empty map, which asks for the first page. uri can be a path
        // under the moot API or a full URL, because send() checks for an "http" prefix.
        return send(Method.GET, uri, copy(pageParams), MootResponses.MootBoardPostsResponse.class, listener, errorCallback);
    }

    /** A page of the lounge's posts that hold the keyword. */
    public static ApiRequest<MootResponses.MootBoardPostsResponse> searchPosts(String path, String keyword,
            Map<String, String> pageParams, Response.Listener<MootResponses.MootBoardPostsResponse> listener,
            MootErrorCallback errorCallback) {
        Map<String, String> params = copy(pageParams);
        // Added after the copy, so it replaces any loungeNo the page parameters carried.
        params.put("loungeNo", String.valueOf(SdkConfig.getLounge().getLoungeId()));
        params.put("keyword", keyword);
        return send(Method.GET, path, params, MootResponses.MootBoardPostsResponse.class, listener, errorCallback);
    }

    public static ApiRequest<MootResponses.MootBoardPostResponse> getPost(int loungeNo, long postNo,
            Response.Listener<MootResponses.MootBoardPostResponse> listener, MootErrorCallback errorCallback) {
        // Null parameters: no query string and no form.
        return send(Method.GET, "/lounges/" + loungeNo + "/posts/" + postNo, null,
                MootResponses.MootBoardPostResponse.class, listener, errorCallback);
    }

    /**
     * Comments of a post, "limit" of them, oldest first: the newest ones, or those "before" or "after" a comment
     * number.
     */
    public static ApiRequest<MootResponses.MootBoardPostCommentsResponse> getComments(int loungeNo, long postNo,
            Map<String, String> params, Response.Listener<MootResponses.MootBoardPostCommentsResponse> listener,
            MootErrorCallback errorCallback) {
        return send(Method.GET, "/lounges/" + loungeNo + "/posts/" + postNo + "/comments", copy(params),
                MootResponses.MootBoardPostCommentsResponse.class, listener, errorCallback);
    }

    /** Casts (vote true) or takes back the user's vote for a subject of the post's poll; answers the post. */
    public static ApiRequest<MootResponses.MootBoardPostResponse> vote(int loungeNo, long postNo, long subjectNo,
            boolean vote, Response.Listener<MootResponses.MootBoardPostResponse> listener,
            MootErrorCallback errorCallback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("subjectNo", String.valueOf(subjectNo));
        // Sent as "true" or "false" in the POST form.
        params.put("vote", String.valueOf(vote));
        return send(Method.POST, "/lounges/" + loungeNo + "/posts/" + postNo + "/votes", params,
                MootResponses.MootBoardPostResponse.class, listener, errorCallback);
    }

    /** The boards of the lounge that a post can be written in. */
    public static ApiRequest<MootResponses.MootBoards> getBoards(int loungeNo,
            Response.Listener<MootResponses.MootBoards> listener, MootErrorCallback errorCallback) {
        return send(Method.GET, "/lounges/" + loungeNo + "/boards", null, MootResponses.MootBoards.class,
                listener, errorCallback);
    }

    public static ApiRequest<MootResponses.MootVideoPlayKey> requestVideoPlayKey(String videoId,
            Response.Listener<MootResponses.MootVideoPlayKey> listener, MootErrorCallback errorCallback) {
        // Already a full URL, so send() leaves it as is, without the moot host and "/moot" prefix,
        // provided vodHost begins with "http". Uri.encode escapes the id, so "a/b" becomes
        // "a%2Fb".
        String url = SdkConfig.getInstance().hosts.vodHost + "/vod/videos/" + Uri.encode(videoId) + "/playKey";
        return send(Method.GET, url, null, MootResponses.MootVideoPlayKey.class, listener, errorCallback);
    }

    /** The first page of the community's photos or videos of the current lounge; path is "/photos" or "/videos". */
    public static ApiRequest<MootResponses.MootMediaResponse> getMedia(int communityId, String path,
            Response.Listener<MootResponses.MootMediaResponse> listener, MootErrorCallback errorCallback) {
        // A fresh mutable map, because the private getMedia adds loungeNo to it.
        return getMedia(communityId, path, new LinkedHashMap<String, String>(), listener, errorCallback);
    }

    public static ApiRequest<MootResponses.MootMediaResponse> getMoreMedia(int communityId, String path, Paging paging,
            Response.Listener<MootResponses.MootMediaResponse> listener, MootErrorCallback errorCallback) {
        // After paging.reset() the next-page map is null, and copy() then yields an empty map,
        // which asks for the first page again.
        return getMedia(communityId, path, copy(paging.getNextPageParams()), listener, errorCallback);
    }

    private static ApiRequest<MootResponses.MootMediaResponse> getMedia(int communityId, String path,
            Map<String, String> params, Response.Listener<MootResponses.MootMediaResponse> listener,
            MootErrorCallback errorCallback) {
        // Writes into params; both callers pass a map of their own.
        params.put("loungeNo", String.valueOf(SdkConfig.getLounge().getLoungeId()));
        return send(Method.GET, "/communities/" + communityId + path, params, MootResponses.MootMediaResponse.class,
                listener, errorCallback);
    }

    public static ApiRequest<MootResponses.MootPostingResult> createPost(int loungeNo, long boardNo, Post post,
            MootErrorCallback errorCallback, Response.Listener<MootResponses.MootPostingResult> listener) {
        // A Post is not a Map, so send() serializes it as the JSON body; the same holds for
        // updatePost with PUT.
        return send(Method.POST, "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts", post,
                MootResponses.MootPostingResult.class, listener, errorCallback);
    }

    public static ApiRequest<MootResponses.MootPostingResult> updatePost(int loungeNo, long boardNo, long postNo,
            Post post, MootErrorCallback errorCallback, Response.Listener<MootResponses.MootPostingResult> listener) {
        return send(Method.PUT, "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo, post,
                MootResponses.MootPostingResult.class, listener, errorCallback);
    }

    /** The key for uploading the photos of one post to the upload server. */
    public static ApiRequest<MootResponses.MootPhotoUploadKeyResponse> getPhotoUploadKey(MootErrorCallback errorCallback,
            Response.Listener<MootResponses.MootPhotoUploadKeyResponse> listener) {
        // No parameters; the signed-in user headers are the only per-user input.
        return send(Method.GET, "/photos/uploadKey", null, MootResponses.MootPhotoUploadKeyResponse.class,
                listener, errorCallback);
    }

    /** The key and token for uploading one video to the upload server. */
    public static ApiRequest<MootResponses.MootVideoUploadKeyResponse> getVideoUploadKey(MootErrorCallback errorCallback,
            Response.Listener<MootResponses.MootVideoUploadKeyResponse> listener) {
        return send(Method.GET, "/videos/uploadKey", null, MootResponses.MootVideoUploadKeyResponse.class,
                listener, errorCallback);
    }

    private static Map<String, String> copy(Map<String, String> params) {
        // The order is kept so the parameters appear in the query or form as the caller gave them.
        return params == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(params);
    }

    /** Sends to the moot API's path, or to the full URL given. */
    private static <T> ApiRequest<T> send(int method, String path, Object body, Type type,
            Response.Listener<T> listener, MootErrorCallback errorCallback) {
        // "http" also matches "https". For example, "/translation" becomes mootHost +
        // "/moot/translation".
        String url = path.startsWith("http") ? path : SdkConfig.getInstance().hosts.mootHost + "/moot" + path;
        ApiRequest<T> request;
        // A Map is taken, unchecked, as string parameters and null as no parameters; any other
        // object becomes JSON.
        if (body instanceof Map || body == null) {
            @SuppressWarnings("unchecked")
            Map<String, String> params = (Map<String, String>) body;
            request = new ApiRequest<>(method, url, params, type, listener, errorCallback);
        } else {
            // Parameters are null here, so only the JSON body carries the data.
            request = new ApiRequest<>(method, url, null, type, listener, errorCallback).jsonBody(body);
        }
        // Without a sign-in, neither user header is added.
        if (SdkConfig.isLoggedIn()) {
            request.header(USER_HEADER, PlugCore.getUserId());
            request.header(NICKNAME_HEADER, Uri.encode(PlugCore.getNickname()));
        }
        // The returned request is either queued or has the offline error already posted, so the
        // caller can cancel it either way.
        return request.send(SdkConfig.getContext());
    }
}
