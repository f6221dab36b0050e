/*
 * Turns a Tag into an HTTPS GET to the host that WarnerSdk stores. Each non-empty part of the path
 * becomes a path segment and each field a query parameter, in the map's order. The call is queued
 * on OkHttp, so send returns before the request runs.
 */
package tracking;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tagging.WarnerSdk;

/** Sends the publisher's tags, in the background, to the host set by WarnerSdk.initialize. */
public final class TagDispatcher {

    private static final TagDispatcher INSTANCE = new TagDispatcher();

    private final OkHttpClient client = new OkHttpClient();

    private TagDispatcher() {
    }

    public static TagDispatcher getInstance() {
        return INSTANCE;
    }

    /** Tags sent before the SDK is set up are dropped. */
    public void send(Tag tag) {
        if (!WarnerSdk.isInitialized()) {
            return;
        }
        HttpUrl.Builder url = new HttpUrl.Builder().scheme("https").host(WarnerSdk.getHost());
        // For example, "/video/play/" gives the segments video and play; leading, trailing or
        // doubled slashes produce empty parts, which are skipped.
        for (String segment : tag.getPath().split("/")) {
            if (!segment.isEmpty()) url.addPathSegment(segment);
        }
        for (Map.Entry<String, String> field : tag.getFields().entrySet()) {
            url.addQueryParameter(field.getKey(), field.getValue());
        }
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed tag is logged only in debug mode and is not retried.
                if (WarnerSdk.isDebug()) Log.d("TagDispatcher", "Tag not sent: " + tag.getPath(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is not read; closing the response releases its connection.
                response.close();
            }
        });
    }
}
