// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served): no ad is ever served.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    Object getUserRequestContext();

    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
