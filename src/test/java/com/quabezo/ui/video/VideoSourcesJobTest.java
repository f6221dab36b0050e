package com.quabezo.ui.video;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.dailymotion.android.player.sdk.PlayerWebView;
import com.gardenor.core.player.dailymotion.DailymotionPlayerFragment;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.quabezo.R;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.models.api.videos.Video;
import com.quabezo.ui.activity.DailymotionActivity;
import com.quabezo.ui.activity.VideoPlayerActivity;
import com.quabezo.ui.activity.YoutubeActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import deeplink.Navigator;
import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Where a video goes by its source: a file the webApi.server() can't give shows the player's error, a
 * YouTube or Dailymotion link opens that service's player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class VideoSourcesJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    /** A video as the API sends it, read by the app's own JSON reader. */
    private static Video video(int id, String title, String url) {
        final String json = "{\"id\": " + id + ", \"category\": 13, \"type\": 20, \"title\": \"" + title + "\", \"duration\": 1,"
                + " \"targeting\": {\"tags\": \"video\"}, \"videoUrls\": [{\"type\": \"400p\", \"url\": \"" + url + "\"}]}";
        return JVGsonConverter.getGson(RuntimeEnvironment.getApplication()).fromJson(json, Video.class);
    }

    /** A video the API gives with a Dailymotion id besides its file. */
    private static Video dailymotionVideo() {
        final String json = "{\"id\": 3096, \"category\": 13, \"type\": 20, \"title\": \"Hébergée chez Dailymotion\", \"duration\": 1,"
                + " \"dailymotionId\": \"x8fghij\", \"targeting\": {\"tags\": \"video\"},"
                + " \"videoUrls\": [{\"type\": \"400p\", \"url\": \"" + webApi.server().baseUrl() + "/media/sample.mp4\"}]}";
        return JVGsonConverter.getGson(RuntimeEnvironment.getApplication()).fromJson(json, Video.class);
    }

    @Test
    public void eachSourceGoesWhereTheCodeSendsIt() {
        final Launcher launcher = VideoJobs.startApp();
        final Activity home = launcher.current();

        // A file the web API doesn't have: the player reports the failed read, and the screen tags the error
        Navigator.openBean(home, video(3099, "Vidéo disparue", webApi.server().baseUrl() + "/media/video-3099.mp4"), "Test");
        launcher.settle();
        final Activity shown = launcher.current();
        assertTrue("missing file: " + shown, shown instanceof VideoPlayerActivity);
        final Player player = VideoJobs.player(shown);
        VideoJobs.waitForError(player);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertEquals(PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS, player.getPlayerError().errorCode);
        final Context context = RuntimeEnvironment.getApplication();
        boolean errorTagged = false;
        final List<Map<String, String>> hits = GoogleAnalytics.getInstance(context)
                .newTracker(context.getResources().getStringArray(com.gardenor.analytics.R.array.core_analytics_ga_trackers)[0]).getSentHits();
        for (Map<String, String> hit : hits) {
            errorTagged |= "video_content".equals(hit.get("&ec")) && "error".equals(hit.get("&ea")) && "Vidéo disparue".equals(hit.get("&el"));
        }
        assertTrue("error tagged: " + hits, errorTagged);

        // A YouTube link: YouTube's player, given the video's id
        Navigator.openBean(home, video(3098, "Sur YouTube", "https://www.youtube.com/watch?v=abcDEF12345"), "Test");
        launcher.settle();
        assertTrue("youtube: " + launcher.current(), launcher.current() instanceof YoutubeActivity);
        assertEquals("abcDEF12345", launcher.current().getIntent().getStringExtra("videoId"));

        // A Dailymotion link: Dailymotion's player, given the video's id
        Navigator.openBean(home, video(3097, "Sur Dailymotion", "https://www.dailymotion.com/video/x8abcde"), "Test");
        launcher.settle();
        assertTrue("dailymotion: " + launcher.current(), launcher.current() instanceof DailymotionActivity);
        assertEquals("x8abcde", launcher.current().getIntent().getStringExtra("videoId"));

        // A video with a Dailymotion id: the in-app player, on Dailymotion's embedded player
        Navigator.openBean(home, dailymotionVideo(), "Test");
        launcher.settle();
        final Activity dailymotion = launcher.current();
        assertTrue("dailymotion id: " + dailymotion, dailymotion instanceof VideoPlayerActivity);
        assertTrue(((FragmentActivity) dailymotion).getSupportFragmentManager().findFragmentById(R.id.playerView) instanceof DailymotionPlayerFragment);
        final PlayerWebView embed = VideoJobs.find(dailymotion.getWindow().getDecorView(), PlayerWebView.class);
        assertTrue("embed player", embed != null);
    }
}
