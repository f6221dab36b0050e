package player;

/**
 * The playback states of an ad content.
 */
public interface AdPlayerCallback {

    void onAdStarted();

    void onAdPaused();

    void onAdResumed();

    void onAdCompleted();

    void onAdHidden();

    void onAdError();

    void onAdClosed();

    /** Whether the ad may play now (e.g. it is in the viewport). */
    void onPlayerStateChanged(boolean playWhenReady);
}
