/*
 * Receives ad loading progress, readiness, errors and each ready-to-send tracking URL.
 */
package adcontent;

import tv.melsadex.utils.MelsadexError;

public interface AdContentCallback {

    void onAdLoading();
    void onAdAvailable();
    void onAdError(MelsadexError melsadexError);
    void onTrackingUrl(final String trackingURL);
}
