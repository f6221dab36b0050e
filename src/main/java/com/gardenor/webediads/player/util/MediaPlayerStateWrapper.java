package com.gardenor.webediads.player.util;

/**
 * The callbacks of a player whose state is tracked (prepared, completed, failed); the layers
 * implement them.
 */
public class MediaPlayerStateWrapper {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayerStateWrapper mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayerStateWrapper mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayerStateWrapper mp, int what, int extra);
    }
}
