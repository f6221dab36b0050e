package validation;

import androidx.annotation.Nullable;

import adcontent.MediaAsset;
import httpresult.HttpResult;
import logging.Logger;
import okhttp3.Request;
import okhttp3.Response;
import vast.VastPicker;

/**
 * Checks that a media asset can be fetched, with a HEAD request on its url (run off the main
 * thread).
 */
public final class ResponseValidator {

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
            Response response = VastPicker.httpClient().newCall(request).execute();
            response.close();
            return new HttpResult(response);
        } catch (Exception e) {
            Logger.debug("ResponseValidator", "Media asset unreachable: " + asset.url + " " + e);
            return null;
        }
    }

}
