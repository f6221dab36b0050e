/*
 * Checks that PlayerFragment, running under the television resource qualifier, shows the content
 * media title in the layout of its main layer. A FragmentActivity host implements PlayerInterface
 * with empty bodies and null answers, so every callback is accepted and ignored. The test passes a
 * ContentMedia inside PlayerParams as the fragment arguments and commits the fragment
 * synchronously. It then calls play, idles the main looper and reads the title view.
 */
package com.gardenor.webediads.player.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gardenor.webediads.player.R;
import com.gardenor.webediads.player.interfaces.PlayerInterface;
import com.gardenor.webediads.player.models.ContentMedia;
import com.gardenor.webediads.player.models.PlayerEvent;
import com.gardenor.webediads.player.models.PlayerParams;
import com.gardenor.webediads.player.models.StepProcess;
import com.gardenor.webediads.player.models.UiConfiguration;
import com.gardenor.webediads.player.models.tags.ga.CustomDimensions;
import com.gardenor.webediads.player.models.tags.ga.CustomMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** Play a video: the TV player fragment builds its main layer on its layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "television")
public class PlayerFragmentPlayTest {

    /**
     * Each callback does nothing, and those that return a value answer null, including the
     * additional layout, the advertising id and the opt-out flag.
     */
    public static class Host extends FragmentActivity implements PlayerInterface {
        @Override public void onPlayerEvent(StepProcess step, PlayerEvent playerEvent, Bundle data) { }
        @Override public void onPlayerEnd() { }
        @Override public void onMainContentVideoError(int what, int extra) { }
        @Override public Fragment getAdditionalLayout(StepProcess step) { return null; }
        @Override public void onTaggingGoogleAnalytics(CustomDimensions d, CustomMetrics m, String category, String action, String quality) { }
        @Override public void onExtraDataNeeded(String type) { }
        @Override public String getAdvertisingId() { return null; }
        @Override public void onDebug(String className, String message) { }
        @Override public Boolean isAdvertisingOptOut() { return null; }
        @Override public void onCloseButtonClicked() { }
        @Override public void onCancelLoading() { }
    }

    @Test
    public void playsTheContentMediaInTheMainLayer() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PlayerFragment fragment = new PlayerFragment();

        ContentMedia media = new ContentMedia("7", "file:///sdcard/trailer.mp4", "Trailer");
        media.setPrerollVastUrl("no ad here");
        PlayerParams params = new PlayerParams();
        params.setContentMedia(media);
        params.setUiConfiguration(new UiConfiguration.Builder(host).build());
        fragment.setArguments(params);
        // commitNow attaches the fragment and creates its view before play is called; a plain
        // commit would leave that for a later looper pass, and play would run on a fragment
        // without a view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.play();
        // Idling runs any work that play posted to the main thread before the title is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The view is checked for presence first, so a missing view and wrong text fail
        // separately.
        TextView title = fragment.getView().findViewById(R.id.webediads_player_title_position_1);
        assertNotNull(title);
        assertEquals("Trailer", title.getText().toString());
    }
}
