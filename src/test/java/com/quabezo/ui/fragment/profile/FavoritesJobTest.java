/*
 * Logs in as Demo from home, then opens the drawer's games and forums entries in turn, waiting
 * until each shows entries from the server.
 */
package com.quabezo.ui.fragment.profile;

import android.app.Activity;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.ProfilePagerActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertTrue;

/** The logged-in user's favourite games and forums, from the drawer, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FavoritesJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void favouriteGamesAndForumsAreListed() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        // The drawer entries below are reached from home, after the login.
        UserSteps.logIn(launcher, "Demo", "demo1234");

        final Activity games = UserSteps.openDrawerEntry(launcher, home, R.id.my_games);
        // Waits for a known game title, since the list is not filled as soon as the activity
        // opens.
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(games).contains("Astra"));
        assertTrue("games: " + games, games instanceof ProfilePagerActivity);
        assertTrue(Launcher.visibleTexts(games).contains("Astra"));

        // Opened from home again, not from the games screen, with the same drawer helper.
        final Activity forums = UserSteps.openDrawerEntry(launcher, home, R.id.my_forums);
        // Waits on one forum title, then asserts both so that a missing one is reported.
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(forums).contains("Forum high-tech"));
        assertTrue(Launcher.visibleTexts(forums).contains("Forum Astra"));
        assertTrue(Launcher.visibleTexts(forums).contains("Forum high-tech"));
    }
}
