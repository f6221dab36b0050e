package ad.container;

import tv.melsadex.utils.MelsadexError;

/**
 * What happens to the ad a list adapter shows.
 */
public interface AdCallback {

    void onAdLoaded();

    void onAdStarted();

    void onAdClosed();

    void onAdError(MelsadexError error);
}
