package com.quabezo.api.utils;

import network.NetworkQualityMonitor;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Interceptors shared by the API client (create) and the image client (getInterceptor): each
 * response's size and time feed the network quality estimate.
 */
public final class ApiInterceptors {

    private static final Interceptor INTERCEPTOR = create();

    private ApiInterceptors() {
    }

    public static Interceptor create() {
        return chain -> {
            Response response = chain.proceed(chain.request());
            long bytes = response.body() == null ? -1 : response.body().contentLength();
            NetworkQualityMonitor.getInstance().addSample(bytes, response.receivedResponseAtMillis() - response.sentRequestAtMillis());
            return response;
        };
    }

    public static Interceptor getInterceptor() {
        return INTERCEPTOR;
    }
}
