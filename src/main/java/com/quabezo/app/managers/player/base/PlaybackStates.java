package com.quabezo.app.managers.player.base;

/**
 * States of an audio player.
 */
public final class PlaybackStates {

    private PlaybackStates() {
    }

    public enum PlaybackState {
        /** Nothing loaded, or playback stopped. */
        STOPPED,
        /** A track is being prepared. */
        PREPARING,
        PLAYING,
        PAUSED
    }
}
