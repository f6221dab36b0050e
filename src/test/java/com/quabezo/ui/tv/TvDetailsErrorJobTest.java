/*
 * Opens the game details page the way a chosen system-search suggestion does, with only the
 * suggestion's JSON as extra data. It then steps the launcher until the page finishes and checks
 * the toast the page left.
 */
package com.quabezo.ui.tv;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;

import com.quabezo.R;
import com.quabezo.ui.tv.activity.GameDetailsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A game the API no longer knows (a stale system-search suggestion): its details page says so and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w960dp-h540dp-television")
public class TvDetailsErrorJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void unknownGameShowsTheConnectionErrorAndCloses() {
        // The action and the extra match the intent TvSearchJobTest builds from a suggestion's
        // columns.
        final Activity details = Robolectric.buildActivity(GameDetailsActivity.class, new Intent("globalSearch")
                .putExtra(SearchManager.EXTRA_DATA_KEY, "{\"id\":9999,\"category\":8,\"title\":\"Jeu retiré\"}"))
                .setup().get();
        final Launcher launcher = new Launcher();
        // At most ten settles, so a page that never closes fails the assertion below instead of
        // looping forever.
        for (int i = 0; i < 10 && !details.isFinishing(); i++) {
            launcher.settle();
        }
        assertTrue("the page stays open", details.isFinishing());
        // The expected text is read through the activity's resources, so it follows the configured
        // qualifiers.
        assertEquals(details.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }
}
