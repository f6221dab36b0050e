package com.quabezo.app.managers.player.base;

/**
 * Playback events an audio player sends to its screens, on the main thread. Positions are in
 * seconds.
 */
public interface PlayerListener {
    void onProgress(int position);

    void onPlaybackFinished();

    void onPlaybackPaused();

    /** The track can't be played (no playable source, or the source failed). */
    void onContentUnavailable();

    void onPlaybackStarted();

    void onPlaybackStopped();
}
