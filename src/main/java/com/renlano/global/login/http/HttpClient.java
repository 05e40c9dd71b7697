/*
 * Holds one OkHttpClient, with a RequestInterceptor on every request, for the login HTTP calls;
 * callers get Calls from newCall and execute them themselves.
 */
package com.renlano.global.login.http;

import com.renlano.global.base.net.interceptor.RequestInterceptor;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClient {

    private OkHttpClient client;

    private HttpClient() {
        initClient();
    }

    public static HttpClient getInstance() {
        return InstanceHolder.instance;
    }

    private void initClient() {
        client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .build();
    }

    public Call newCall(Request request) {
        return client.newCall(request);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the client is built then, once,
     * under the JVM's class-initialization lock.
     */
    private static final class InstanceHolder {
        private static HttpClient instance = new HttpClient();
    }
}
