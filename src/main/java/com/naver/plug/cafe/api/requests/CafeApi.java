/*
 * Starts every cafe request on the API host under /cafe/ plus the community id. Callers append
 * their own path, such as /menus, add parameters and call toRequest. GET and POST are Volley's
 * method codes, shared by the request classes of this package.
 */
package com.naver.plug.cafe.api.requests;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestBuilder;

/**
 * The cafe API's address: the API host and the path of the cafe given to Glink.init.
 */
final class CafeApi {
    static final int GET = com.android.volley.Request.Method.GET;
    static final int POST = com.android.volley.Request.Method.POST;

    private CafeApi() {
    }

    /** A request to the cafe's path under /cafe/{cafeId}. */
    static <T extends Response> RequestBuilder<T> cafe(int method, String path, Class<T> responseClass) {
        return new RequestBuilder<T>()
                .method(method)
                .host(SdkConfig.getInstance().hosts.apiHost)
                .path("/cafe/" + SdkConfig.getCommunityId() + path)
                .responseClass(responseClass);
    }
}
