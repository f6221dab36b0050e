package com.gardenor.webediads.player.interfaces;

/**
 * How a player layer tells its fragment about the end of its step or the choice of another
 * video of the playlist.
 */
public interface VideoInterface {
    void onStepCompleted();

    void onVideoAtPosition(int index);

    boolean isAdded();
}
