// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served): no ad is ever served.
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {
    void addAdsLoadedListener(AdsLoadedListener listener);

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
