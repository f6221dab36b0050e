package httpresult;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Makes the HTTP clients and request builders (a thin layer over OkHttp).
 */
public class HttpClientBuilder {

    private static final long TIMEOUT_SECONDS = 15;

    public HttpClient build() {
        return new HttpClient(new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build());
    }

    /** Same as {@link #build()}. */
    public HttpClient createClient() {
        return build();
    }

    public HttpRequest.HttpRequestBuilder requestBuilder() {
        return new HttpRequest.HttpRequestBuilder();
    }

    /** Same as {@link #requestBuilder()}. */
    public HttpRequest.HttpRequestBuilder newRequestBuilder() {
        return requestBuilder();
    }
}
