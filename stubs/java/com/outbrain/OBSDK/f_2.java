// Stand-in for the Outbrain SDK (obfuscated name, not served): registration with a partner key,
// recommendation fetches (the stand-in serves none: every fetch reports a failure) and the widget
// views registered for viewability.
package com.outbrain.OBSDK;

import android.content.Context;
import android.text.TextUtils;

import com.outbrain.OBSDK.Viewability.a;
import com.outbrain.OBSDK.b.e;
import com.outbrain.OBSDK.b.g_2;

import java.util.Map;
import java.util.WeakHashMap;

public final class f_2 {

    private static String partnerKey;
    private static final Map<a, String> registeredViews = new WeakHashMap<>();

    private f_2() {
    }

    /** Registers the app with its partner key. */
    public static synchronized void c(Context context, String key) throws OutbrainException {
        if (TextUtils.isEmpty(key)) {
            throw new OutbrainException("partner key is missing");
        }
        partnerKey = key;
    }

    /** Fetches the recommendations of a request: there are none. */
    public static void a(e request, g_2 listener) {
        if (listener != null) {
            listener.onOutbrainRecommendationsFailure(
                    new OutbrainException("no recommendation for " + request.e()));
        }
    }

    /** Registers a widget's view for viewability, with the widget id and page url. */
    public static synchronized void e(a view, String widgetId, String url) {
        registeredViews.put(view, widgetId + "|" + url);
    }

    /** The url a click on the recommendation opens. */
    public static String b(com.outbrain.OBSDK.a.f_2 recommendation) {
        return recommendation.getUrl();
    }
}
