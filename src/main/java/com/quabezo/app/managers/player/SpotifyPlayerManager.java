package com.quabezo.app.managers.player;

import android.util.SparseArray;

import com.quabezo.app.managers.player.base.AudioPlayerManager;
import com.quabezo.app.managers.player.base.AudioPlayerView;
import com.quabezo.app.managers.player.base.PlaybackStates;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.games.GameSoundtrack;
import com.quabezo.models.api.spotify.Track;

import java.util.Collections;
import java.util.List;

/**
 * Plays the tracks of one game soundtrack, in order, from their Spotify previews. The soundtrack
 * stays loaded between screens until stop() empties the player.
 */
public class SpotifyPlayerManager extends AudioPlayerManager {

    private static SpotifyPlayerManager instance;

    private JVBean.BeanInfo beanInfo;
    private GameSoundtrack soundtrack;
    private int currentIndex;
    private boolean trackComplete;

    public static synchronized SpotifyPlayerManager getInstance() {
        if (instance == null) {
            instance = new SpotifyPlayerManager();
        }
        return instance;
    }

    private SpotifyPlayerManager() {
    }

    /**
     * Loads a soundtrack, for the game (or other content) beanInfo names. Playback starts on the
     * first track unless setCurrentTrack picks another.
     */
    public void setup(JVBean.BeanInfo beanInfo, GameSoundtrack soundtrack) {
        this.beanInfo = beanInfo;
        this.soundtrack = soundtrack;
        this.currentIndex = 0;
        this.trackComplete = false;
    }

    public GameSoundtrack getSoundtrack() {
        return soundtrack;
    }

    public List<Track> getTracks() {
        if (soundtrack == null || soundtrack.getTracks() == null) {
            return Collections.emptyList();
        }
        return soundtrack.getTracks();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** The selected track, or null when no soundtrack (or an empty one) is loaded. */
    public Track getCurrentTrack() {
        List<Track> tracks = getTracks();
        return currentIndex >= 0 && currentIndex < tracks.size() ? tracks.get(currentIndex) : null;
    }

    /** Selects the track at index and tells the views; an index out of the list is ignored. */
    public void setCurrentTrack(int index) {
        if (index < 0 || index >= getTracks().size()) {
            return;
        }
        currentIndex = index;
        trackComplete = false;
        for (AudioPlayerView view : views) {
            view.onTrackChanged(index);
        }
    }

    public void playTrack(Track track) {
        int index = getTracks().indexOf(track);
        if (index >= 0) {
            setCurrentTrack(index);
            playCurrent();
        }
    }

    @Override
    protected void playCurrent() {
        Track track = getCurrentTrack();
        if (track != null) {
            trackComplete = false;
            play(track.preview_url);
        }
    }

    @Override
    public void playNext() {
        if (currentIndex < getTracks().size() - 1) {
            setCurrentTrack(currentIndex + 1);
            playCurrent();
        }
    }

    @Override
    public void playPrevious() {
        if (currentIndex > 0) {
            setCurrentTrack(currentIndex - 1);
            playCurrent();
        }
    }

    /**
     * Whether the current track has already played to its end. It turns true once the views have
     * been told the track finished, unless one of them selected or started a track meanwhile, and
     * false again when a track starts.
     */
    public boolean isTrackComplete() {
        return trackComplete;
    }

    @Override
    protected void notifyFinished() {
        int finishedIndex = currentIndex;
        super.notifyFinished();
        trackComplete = currentIndex == finishedIndex && getState() == PlaybackStates.PlaybackState.STOPPED;
    }

    /** Stops playback and empties the player. */
    @Override
    public void stop() {
        super.stop();
        soundtrack = null;
        beanInfo = null;
        currentIndex = 0;
    }

    /** Shows the loaded soundtrack again in the views: cover, current track and track list. */
    public void reload() {
        if (soundtrack == null) {
            return;
        }
        for (AudioPlayerView view : views) {
            view.loadCover(soundtrack.getImageUrl());
            view.onTrackChanged(currentIndex);
            view.refreshAdapter();
        }
    }

    @Override
    public boolean shouldFinish() {
        return soundtrack == null;
    }

    @Override
    public String getAnalyticsLabel() {
        return soundtrack == null ? null : soundtrack.getName();
    }

    /** Custom dimension 7 carries the id of the content the soundtrack belongs to. */
    @Override
    public SparseArray<String> getCustomDimens() {
        SparseArray<String> dimens = new SparseArray<>(1);
        if (beanInfo != null) {
            dimens.put(7, Integer.toString(beanInfo.getId()));
        }
        return dimens;
    }
}
