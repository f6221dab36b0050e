package com.quabezo.app.managers.player.base;

/**
 * A screen registered with an audio player: it gets the playback events through its listener and
 * is told which track and cover to show.
 */
public interface AudioPlayerView {
    PlayerListener getPlayerListener();

    void loadCover(String url);

    void finishActivity();

    void onTrackChanged(int currentTrack);

    void refreshAdapter();
}
