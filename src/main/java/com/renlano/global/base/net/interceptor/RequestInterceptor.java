/*
 * An OkHttp interceptor that rebuilds each outgoing request with two headers before passing it
 * down the chain.
 */
package com.renlano.global.base.net.interceptor;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the headers every request of the SDK carries: JSON replies, in the device's language.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any value already set under that name. The language tag, for example
        // "ko-KR", is read for each request, so a locale change applies to the next call.
        return chain.proceed(chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("Accept-Language", Locale.getDefault().toLanguageTag())
                .build());
    }
}
