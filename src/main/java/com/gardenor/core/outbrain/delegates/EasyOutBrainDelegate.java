/*
 * Keeps an `a` instance registered against the latest `e` request while fetching recommendations
 * through OutbrainHelper. A fetch stores the request, registers the current instance against it,
 * then starts the fetch with the caller's listener. refreshOBTextView can later swap in another
 * instance and re-register it with that same stored request.
 */
package com.gardenor.core.outbrain.delegates;

import androidx.annotation.NonNull;

import com.outbrain.OBSDK.Viewability.a;
import com.outbrain.OBSDK.b.e;
import com.outbrain.OBSDK.b.g_2;
import com.gardenor.core.outbrain.helper.OutbrainHelper;

public class EasyOutBrainDelegate {

    private a mOBTextView;

    private e mOBRequest;
    /**
     * Stays null when the deprecated one-argument constructor was used. The url-only
     * fetchRecommendations then passes it on as is.
     */
    private String mWidgetId;

    @Deprecated
    public EasyOutBrainDelegate(@NonNull a outbrainTextView) {
        mOBTextView = outbrainTextView;
    }

    public EasyOutBrainDelegate(@NonNull a outbrainTextView, @NonNull String widgetId) {
        this(outbrainTextView);
        mWidgetId = widgetId;
    }

    public void fetchRecommendations(@NonNull String url, g_2 outbrainListener) {
        fetchRecommendations(new e(url, mWidgetId), outbrainListener);
    }

    @Deprecated
    public void fetchRecommendations(@NonNull String url, @NonNull String widgetId, g_2 outbrainListener) {
        fetchRecommendations(new e(url, widgetId), outbrainListener);
    }

    private void fetchRecommendations(@NonNull e obRequest, g_2 outbrainListener) {
        if (mOBTextView == null) {
            throw new RuntimeException("EasyOutBrainDelegate need an OBTextView to track widget viewability");
        }

        mOBRequest = obRequest;
        refreshOBTextView(mOBTextView);

        OutbrainHelper.fetchRecommendations(mOBRequest, outbrainListener);
    }

    public void refreshOBTextView(@NonNull a outbrainTextView) {
        mOBTextView = outbrainTextView;
        // Before any fetch there is no request, so only the reference is stored.
        if (mOBRequest != null) {
            OutbrainHelper.registerOBTextView(mOBTextView, mOBRequest);
        }
    }
}
