/*
 * An OkHttp callback that loads one asset's text. On a successful response with a non-empty body,
 * it stores the text in the asset cache under the event's asset name and type, then sets the same
 * text as that asset's content.
 */
package com.quabezo.models.api;

import android.content.Context;
import android.text.TextUtils;

import com.quabezo.models.events.api.AssetLoadEvent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.data2.AssetCache;

public class AssetCallback implements Callback {

    private Context mContext;
    private AssetLoadEvent mLoadEvent;

    public AssetCallback(Context context, AssetLoadEvent loadEvent) {
        mContext = context.getApplicationContext();
        mLoadEvent = loadEvent;
    }


    /**
     * Transport failures do nothing, so the event's asset keeps whatever content it already had.
     */
    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if (response.isSuccessful() && response.body() != null) {
            String content = response.body().string();

            if (!TextUtils.isEmpty(content)) {
                AssetCache.getInstance(mContext).store(mLoadEvent.getAsset().getName(), mLoadEvent.getType(), content);
                mLoadEvent.getAsset().setContent(content);
            }
        } else {
            // Only unsuccessful responses are closed here. On success, reading the body with
            // string() consumes and closes it.
            response.close();
        }
    }
}
