/*
 * Drives the TV video path end to end. From the TV home it clicks a card in the video-tests row
 * through the browse fragment's own click listener, and builds the player from the intent that
 * click recorded. It then polls the player fragment until a layer exists, so it can read
 * ExoPlayer's current item. After that it checks a YouTube-only video's hand-off and what back
 * does on the home and splash screens. The steps share one Launcher and the application's queue of
 * started intents, which getNextStartedActivity pops one at a time, so each check reads the start
 * made just before it.
 */
package com.quabezo.ui.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;

import com.gardenor.webediads.player.fragments.PlayerFragment;
import com.gardenor.webediads.player.layers.Layer;
import com.google.android.exoplayer2.MediaItem;
import com.quabezo.R;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.models.api.videos.Video;
import com.quabezo.ui.activity.TVPlayerActivity;
import com.quabezo.ui.activity.YoutubeActivity;
import com.quabezo.ui.tv.activity.MainActivity;
import com.quabezo.ui.tv.activity.SplashActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video card opens the TV player, which hands the video's media URL from the API to ExoPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w960dp-h540dp-television")
public class TvPlayJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void videoCardPlaysTheApisMediaUrl() throws Exception {
        final Launcher launcher = new Launcher();
        final MainActivity main = TvJobs.startTv(launcher);
        final BrowseFragment browse = TvJobs.browse(main);
        final ListRow tests = TvJobs.row(launcher, browse.getAdapter(), main.getString(R.string.video_tests));
        final Object video = TvJobs.item(tests, "Test vidéo d'Astra");

        // The listener gets the card the row's presenter binds, the item, no row view holder and
        // the row, as a click on the focused card would.
        browse.getOnItemViewClickedListener().onItemClicked(TvJobs.card(main, tests, video), video, null, tests);
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TVPlayerActivity.class.getName(), started.getComponent().getClassName());

        // Shown without running the clock on: the sample lasts a second, after which the player closes.
        final Activity player = Robolectric.buildActivity(TVPlayerActivity.class, started).setup().get();
        final PlayerFragment fragment = (PlayerFragment) ((FragmentActivity) player).getSupportFragmentManager().findFragmentById(R.id.container);
        Layer layer = null;
        // Up to 100 rounds of idling the main looper plus a 50 ms sleep, about five seconds. The
        // assignment inside the condition leaves layer holding the last value read, or null if no
        // layer ever appeared.
        for (int i = 0; i < 100 && (layer = ReflectionHelpers.getField(fragment, "mCurrentLayer")) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no layer playing", layer);
        final MediaItem playing = layer.getExoPlayerWrapper().getPlayer().getCurrentMediaItem();
        // The served base URL plus the media path shows the URI came from the local WebApi's
        // answer.
        assertEquals(webApi.server().baseUrl() + "/media/sample.mp4", playing.localConfiguration.uri.toString());

        // A video only on YouTube goes to YouTube's player; the TV player closes without playing it.
        final Video youtube = JVGsonConverter.getGson(main).fromJson("{\"id\": 3098, \"category\": 13, \"type\": 20, \"title\": \"Sur YouTube\","
                + " \"targeting\": {\"tags\": \"video\"}, \"videoUrls\": [{\"type\": \"400p\", \"url\": \"https://www.youtube.com/watch?v=abcDEF12345\"}]}", Video.class);
        final FragmentActivity handedOff = Robolectric.buildActivity(TVPlayerActivity.class, TVPlayerActivity.createIntent(main, youtube, "Home")).setup().get();
        assertEquals(YoutubeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(handedOff.isFinishing());
        // An empty container shows no player fragment was attached before the hand-off.
        assertNull("playing in a closed screen", handedOff.getSupportFragmentManager().findFragmentById(R.id.container));

        // Back on the TV home leaves the app, rather than going back to the splash.
        main.onBackPressed();
        launcher.settle();
        // Comparing by identity shows no other activity, such as the splash, came to the front.
        assertTrue("after back: " + launcher.current(), launcher.current() == main && main.isFinishing());

        // Back on the splash, before its two seconds are up, leaves the app too.
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Three seconds outruns the splash's two-second hold, so a delayed start of the home would
        // show up in the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
