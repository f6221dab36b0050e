/*
 * Plays tracks through the player manager on Robolectric's shadow media player and checks what it
 * reports around the end of a track. Each preview URL is registered as 30 seconds of media, so
 * idling the main looper for 31 seconds plays a track to its end. A stub AudioPlayerView runs a
 * given action when its listener hears onPlaybackFinished, letting a test act at the moment the
 * manager tells its views. Both tests remove their view and stop the shared singleton in finally,
 * so a failed assertion leaves no listener behind for the next test.
 */
package com.quabezo.app.managers.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quabezo.app.managers.player.base.AudioPlayerView;
import com.quabezo.app.managers.player.base.PlayerListener;
import com.quabezo.models.api.games.GameSoundtrack;
import com.quabezo.models.api.spotify.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpotifyPlayerManagerTest {

    @Test
    public void theTrackAViewPlaysWhenTheFirstFinishesIsNotComplete() {
        Track first = track("https://p.scdn.co/mp3-preview/first");
        Track second = track("https://p.scdn.co/mp3-preview/second");
        final SpotifyPlayerManager player = SpotifyPlayerManager.getInstance();
        // The view starts the next track as soon as it hears the first one finished, as an
        // autoplay would.
        AudioPlayerView autoplay = viewOnFinished(new Runnable() {
            @Override
            public void run() {
                player.playNext();
            }
        });
        player.init(RuntimeEnvironment.getApplication());
        // A two-track soundtrack gives playNext a second track to move to.
        player.setup(null, new GameSoundtrack("ost", "album", "Astra", null, Arrays.asList(first, second)));
        player.addListener(autoplay);
        try {
            player.playTrack(first);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

            // Index 1 is the second track. It must not read as complete, even though the first
            // track ended just before it started.
            assertEquals(1, player.getCurrentIndex());
            assertFalse(player.isTrackComplete());
        } finally {
            player.removeListener(autoplay);
            player.stop();
        }
    }

    @Test
    public void aTrackPlayedToItsEndIsCompleteOnceTheViewsWereTold() {
        Track only = track("https://p.scdn.co/mp3-preview/only");
        final SpotifyPlayerManager player = SpotifyPlayerManager.getInstance();
        // Starts true, so the assertion below fails if the callback never ran.
        final boolean[] completeWhenTold = {true};
        AudioPlayerView view = viewOnFinished(new Runnable() {
            @Override
            public void run() {
                // Records the flag as it stands while the views are being told.
                completeWhenTold[0] = player.isTrackComplete();
            }
        });
        player.init(RuntimeEnvironment.getApplication());
        player.setup(null, new GameSoundtrack("ost", "album", "Astra", null, Arrays.asList(only)));
        player.addListener(view);
        try {
            player.playTrack(only);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

            // SpotifyPlayerFragment tracks "complete" when the track is not yet complete as it is told.
            assertFalse(completeWhenTold[0]);
            // Once the views have been told, the finished track reads as complete.
            assertTrue(player.isTrackComplete());
        } finally {
            player.removeListener(view);
            player.stop();
        }
    }

    /** A view that runs {@code onFinished} when it is told the track finished. */
    private static AudioPlayerView viewOnFinished(final Runnable onFinished) {
        return new AudioPlayerView() {
            @Override
            public PlayerListener getPlayerListener() {
                return new PlayerListener() {
                    @Override
                    public void onProgress(int position) {
                    }

                    @Override
                    public void onPlaybackFinished() {
                        onFinished.run();
                    }

                    @Override
                    public void onPlaybackPaused() {
                    }

                    @Override
                    public void onContentUnavailable() {
                    }

                    @Override
                    public void onPlaybackStarted() {
                    }

                    @Override
                    public void onPlaybackStopped() {
                    }
                };
            }

            @Override
            public void loadCover(String url) {
            }

            @Override
            public void finishActivity() {
            }

            @Override
            public void onTrackChanged(int currentTrack) {
            }

            @Override
            public void refreshAdapter() {
            }
        };
    }

    private static Track track(String previewUrl) {
        // Registers 30,000 ms of media with no preparation delay for the URL, so the shadow player
        // can load it and reaches its end after 30 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(previewUrl), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Track track = new Track();
        // Only the preview URL is set; the tests need nothing else from the track.
        track.preview_url = previewUrl;
        return track;
    }
}
