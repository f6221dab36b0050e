package player;

/**
 * What a NativePlayer reports about the media it plays.
 */
public interface PlayerCallbacks {

    /** The media is ready to play. */
    void onPlayerLoaded();

    /** Playback started for the first time. */
    void onBegin();

    /** Playback started or restarted. */
    void onStartPlaying();

    void onResumed();

    /** Playback waits for data. */
    void onStalled();

    /** First quartile reached. */
    void onFirstQuartile();

    void onMidpoint();

    void onThirdQuartile();

    void onFinishPlaying();

    /** Playback stopped for good (ended or released). */
    void onPlaybackEnded();

    /** The player's view is in its container. */
    void onViewAttached();

    /** The media asks to be skipped. */
    void onSkip();

    /** The last frame is about to go: capture it now if it is needed. */
    void prepareFrameCapture();

    /** @param position the playback position, in milliseconds */
    void onProgressUpdate(long position);

    void onSizeChanged(int width, int height, float ratio);

    void onTouch(boolean isUserInteraction);

    /** A named player event (e.g. a VPAID event), with its arguments. */
    void onEvent(String event, String... args);

    void onError(Exception exception);
}
