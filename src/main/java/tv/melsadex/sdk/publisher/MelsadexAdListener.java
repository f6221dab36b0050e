/*
 * Callbacks from the SDK to the publisher. Expansion, collapse, full screen and stopping each come
 * as a will and did pair.
 */
package tv.melsadex.sdk.publisher;

import tv.melsadex.utils.MelsadexError;

/**
 * Publisher callbacks across an ad's life: loading, expansion, fullscreen, browser, sound and
 * playback. Every method must be implemented.
 */
public interface MelsadexAdListener {

    void melsadexAdNoSlotAvailable();

    void melsadexAdDidLoad();

    /**
     * The error is an enum constant, so its additional detail is shared by all failures of that
     * kind and is current only when this call is made.
     */
    void melsadexAdDidFailLoading(MelsadexError error);

    void melsadexAdWillExpand();

    void melsadexAdDidExpand();

    void melsadexAdWillCollapse();

    void melsadexAdDidCollapse();

    void melsadexAdDidClickBrowserClose();

    void melsadexAdDidOpenInternalBrowser();

    void melsadexAdDidUnmute();

    void melsadexAdDidMute();

    void melsadexAdWillTakerOverFullScreen();

    void melsadexAdDidTakeOverFullScreen();

    void melsadexAdWillDismissFullscreen();

    void melsadexAdDidDismissFullscreen();

    void melsadexAdSkipButtonTapped();

    void melsadexAdWillLoad();

    void melsadexAdDidStart();

    void melsadexAdDidResume();

    void melsadexAdDidPause();

    void melsadexAdWillStop();

    void melsadexAdDidStop();

    void melsadexAdDidClean();

}
