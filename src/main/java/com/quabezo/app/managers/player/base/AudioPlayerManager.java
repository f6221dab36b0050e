/*
 * Owns at most one MediaPlayer at a time, together with a state that goes STOPPED, PREPARING,
 * PLAYING and PAUSED, and returns to STOPPED on completion, error, stop or a new play. play
 * releases the previous player before it creates the next one, and each MediaPlayer callback
 * checks that its player is still the current one, so events from a replaced player are dropped.
 * Every event goes to each registered view through its PlayerListener. Progress comes from a
 * main-thread Runnable that posts itself again every second while PLAYING.
 */
package com.quabezo.app.managers.player.base;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one audio URL at a time with a MediaPlayer and tells the registered views, on the main
 * thread, how playback goes: started, paused, stopped, finished, progress every second (in
 * seconds) and content unavailable. Subclasses choose what to play.
 */
public abstract class AudioPlayerManager {

    private static final String TAG = "AudioPlayerManager";
    private static final long PROGRESS_INTERVAL_MS = 1000;

    /**
     * Copy-on-write, so a view can add or remove itself while an event is being sent without
     * breaking the loop.
     */
    protected final List<AudioPlayerView> views = new CopyOnWriteArrayList<>();
    protected Context context;

    /**
     * Bound to the main looper, so progress ticks run on the main thread whatever thread started
     * playback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlaybackStates.PlaybackState state = PlaybackStates.PlaybackState.STOPPED;

    /**
     * The tick ends itself once the state leaves PLAYING or the player is gone. Positions are
     * whole seconds, e.g. 65400 ms gives 65.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && state == PlaybackStates.PlaybackState.PLAYING) {
                int position = mediaPlayer.getCurrentPosition() / 1000;
                for (AudioPlayerView view : views) {
                    view.getPlayerListener().onProgress(position);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(AudioPlayerView view) {
        // A view added twice is kept once, so it gets each event only once.
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void removeListener(AudioPlayerView view) {
        views.remove(view);
    }

    public PlaybackStates.PlaybackState getState() {
        return state;
    }

    /** Plays the next track, if there is one. */
    public abstract void playNext();

    /** Plays the previous track, if there is one. */
    public abstract void playPrevious();

    /** Starts the current track from its beginning. */
    protected abstract void playCurrent();

    /** Whether the screens should close: the player has nothing to play. */
    public abstract boolean shouldFinish();

    public abstract String getAnalyticsLabel();

    public abstract SparseArray<String> getCustomDimens();

    public void togglePlayPause() {
        // PREPARING matches no branch, so a toggle while a track loads does nothing.
        if (state == PlaybackStates.PlaybackState.PLAYING) {
            pause();
        } else if (state == PlaybackStates.PlaybackState.PAUSED) {
            resume();
        } else if (state == PlaybackStates.PlaybackState.STOPPED) {
            playCurrent();
        }
    }

    /**
     * Starts playing url once it is prepared. A null or empty url, or one that fails to load,
     * reports the content as unavailable.
     */
    protected void play(String url) {
        // Releasing first stops the ticks and makes the old player no longer current, so its late
        // callbacks are ignored.
        release();
        if (TextUtils.isEmpty(url)) {
            notifyContentUnavailable();
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // mp == mediaPlayer drops callbacks from a player that has been released or
                // replaced since.
                if (mp == mediaPlayer) {
                    mp.start();
                    state = PlaybackStates.PlaybackState.PLAYING;
                    notifyStarted();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    // The state turns STOPPED before notifyFinished, so views and subclasses that
                    // read getState there see the track as ended; the player is kept, not
                    // released.
                    state = PlaybackStates.PlaybackState.STOPPED;
                    handler.removeCallbacks(progressTick);
                    notifyFinished();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    release();
                    notifyContentUnavailable();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            // PREPARING is set only once setDataSource has succeeded; prepareAsync returns at
            // once, and onPrepared starts playback later.
            state = PlaybackStates.PlaybackState.PREPARING;
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to play " + url, e);
            release();
            notifyContentUnavailable();
        }
    }

    public void pause() {
        if (mediaPlayer != null && state == PlaybackStates.PlaybackState.PLAYING) {
            mediaPlayer.pause();
            state = PlaybackStates.PlaybackState.PAUSED;
            // Ticks stop while paused; resume restarts them through notifyStarted.
            handler.removeCallbacks(progressTick);
            for (AudioPlayerView view : views) {
                view.getPlayerListener().onPlaybackPaused();
            }
        }
    }

    public void resume() {
        if (mediaPlayer != null && state == PlaybackStates.PlaybackState.PAUSED) {
            mediaPlayer.start();
            state = PlaybackStates.PlaybackState.PLAYING;
            notifyStarted();
        }
    }

    public void stop() {
        // The views are told playback stopped even when nothing was playing.
        release();
        for (AudioPlayerView view : views) {
            view.getPlayerListener().onPlaybackStopped();
        }
    }

    /** Moves playback to position, in seconds; ignored while nothing is loaded. */
    public void seekTo(int position) {
        if (mediaPlayer != null && (state == PlaybackStates.PlaybackState.PLAYING || state == PlaybackStates.PlaybackState.PAUSED)) {
            // Seconds become the milliseconds MediaPlayer expects, e.g. 90 gives 90000.
            mediaPlayer.seekTo(position * 1000);
        }
    }

    /** Sends the current state to the views again. */
    public void notifyStateUpdated() {
        for (AudioPlayerView view : views) {
            PlayerListener listener = view.getPlayerListener();
            // PREPARING falls into the last branch, so views are told playback stopped while a
            // track is still loading.
            if (state == PlaybackStates.PlaybackState.PLAYING) {
                listener.onPlaybackStarted();
            } else if (state == PlaybackStates.PlaybackState.PAUSED) {
                listener.onPlaybackPaused();
            } else {
                listener.onPlaybackStopped();
            }
            view.refreshAdapter();
        }
    }

    protected void notifyFinished() {
        for (AudioPlayerView view : views) {
            view.getPlayerListener().onPlaybackFinished();
        }
    }

    private void notifyStarted() {
        for (AudioPlayerView view : views) {
            view.getPlayerListener().onPlaybackStarted();
        }
        // Removing before posting keeps a single tick chain, so calling it again on resume or on
        // prepare never doubles the progress rate.
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    private void notifyContentUnavailable() {
        for (AudioPlayerView view : views) {
            view.getPlayerListener().onContentUnavailable();
        }
    }

    private void release() {
        // With no player loaded, only the ticks are cancelled and the state reset.
        handler.removeCallbacks(progressTick);
        state = PlaybackStates.PlaybackState.STOPPED;
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }
}
