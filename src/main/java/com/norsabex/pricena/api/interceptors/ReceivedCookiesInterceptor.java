/*
 * Forwards each request through the OkHttp chain unmodified and returns the response exactly as
 * received.
 */
package com.norsabex.pricena.api.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

class ReceivedCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
