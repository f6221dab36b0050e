package com.quabezo.ui.video;

import android.app.Activity;

import com.google.android.exoplayer2.Player;
import com.quabezo.ui.activity.VideoPlayerActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video tapped in a list plays in the phone player, from the web API's file, with related videos below. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class VideoPlayerJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void videoFromAListPlaysTheServedFileWithRelatedVideos() {
        final Launcher launcher = VideoJobs.startApp();
        final Activity list = launcher.launch(VideoJobs.link("quabezo://open/video_page_cat_gameplay"));

        VideoJobs.tapCell(list, "Gameplay d'Astra : les dix premières minutes");
        launcher.settle();
        final Activity shown = launcher.current();
        assertTrue("tap: " + shown, shown instanceof VideoPlayerActivity);

        // The player is handed the file the web API serves, and has read its length from it
        final Player player = VideoJobs.player(shown);
        assertEquals(webApi.server().baseUrl() + "/media/sample.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue("state " + player.getPlaybackState(), player.getPlaybackState() != Player.STATE_IDLE);
        assertTrue("duration " + player.getDuration(), Math.abs(player.getDuration() - 1000) < 100);
        assertEquals(null, player.getPlayerError());
        final List<String> texts = Launcher.visibleTexts(shown);
        assertTrue(texts.toString(), texts.contains("Gameplay d'Astra : les dix premières minutes"));

        // Below the player: the other videos of the same game, and the next one to play
        assertTrue(texts.toString(), texts.contains("Test vidéo d'Astra"));
        assertEquals(3004, ((VideoPlayerActivity) shown).nextVideo.getId());

        // Leaving hands the position and the video back to the screen that opened the player
        shown.onBackPressed();
        assertTrue(shown.isFinishing());
        assertEquals(91, shadowOf(shown).getResultCode());
        assertEquals(3001, shadowOf(shown).getResultIntent().getIntExtra("beanId", 0));
        assertTrue(shadowOf(shown).getResultIntent().hasExtra("playerProgress"));
    }
}
