package controller;

import androidx.annotation.Nullable;

import adrequest.TeadsAdEvents;
import melsadex.adplayback.VideoEventListener;

/**
 * What an ad content reports to its placement (the publisher's ad object), besides its playback
 * events.
 */
public interface AdController extends VideoEventListener, TeadsAdEvents {

    void onAdLoaded();

    void onPlaybackRequested();

    void onAdWillExpand();

    void onAdExpanded();

    void onAdWillCollapse();

    /** @param duration how long the ad played */
    void onAdCollapsed(int duration);

    void onRequestShowContainer();

    void onRequestHideContainer();

    void onBrowserOpened();

    void onBrowserClosed();

    void onOpenUrl(String url);

    void onVideoSkipped();

    void onVideoFailed(@Nullable Exception e);
}
