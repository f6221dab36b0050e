package com.quabezo.api.utils;

import okhttp3.Interceptor;

/**
 * Interceptors shared by the API client (create) and the image client (getInterceptor). This build
 * adds no network tooling, so each one hands the request on unchanged.
 */
public final class ApiInterceptors {

    private static final Interceptor INTERCEPTOR = create();

    private ApiInterceptors() {
    }

    public static Interceptor create() {
        return chain -> chain.proceed(chain.request());
    }

    public static Interceptor getInterceptor() {
        return INTERCEPTOR;
    }
}
