// Stand-in for the Krux SDK (not served): counts the events and page views it is given; nothing
// is sent.
package com.krux.androidsdk.aggregator;

import android.os.Bundle;

public final class KruxEventAggregator {

    private static int firedEvents;
    private static int trackedPageViews;
    private static String lastPageUrl;

    private KruxEventAggregator() {
    }

    public static synchronized void fireEvent(String eventUid, Bundle attributes) {
        firedEvents++;
    }

    public static synchronized void trackPageView(String pageUrl, Bundle pageAttributes, Bundle userAttributes) {
        trackedPageViews++;
        lastPageUrl = pageUrl;
    }

    public static synchronized int getFiredEvents() {
        return firedEvents;
    }

    public static synchronized String getLastPageUrl() {
        return lastPageUrl;
    }
}
