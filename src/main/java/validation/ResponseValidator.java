package validation;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import adcontent.MediaAsset;
import httpresult.HttpResult;
import logging.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks that a media asset can be fetched, with a HEAD request on its url (run off the main
 * thread).
 */
public final class ResponseValidator {

    private static final long TIMEOUT_SECONDS = 5;
    private static OkHttpClient client;

    private ResponseValidator() {
    }

    /** The server's answer (already closed, its status kept), or null when none came. */
    @Nullable
    public static HttpResult validate(@Nullable MediaAsset asset) {
        if (asset == null || asset.url == null) {
            return null;
        }
        try {
            Request request = new Request.Builder().url(asset.getUri().toString()).head().build();
            Response response = httpClient().newCall(request).execute();
            response.close();
            return new HttpResult(response);
        } catch (Exception e) {
            Logger.debug2("ResponseValidator", "Media asset unreachable: " + asset.url + " " + e);
            return null;
        }
    }

    private static synchronized OkHttpClient httpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
