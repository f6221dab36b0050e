/*
 * Launches the app on a fresh install and follows it through the welcome screen to the home and
 * each of its bottom tabs. The Launcher starts the splash, reports the screen in front and settles
 * pending work after each tap. The WebApi class rule serves the app's requests for the whole
 * class. Each tab change is checked by the fragment that then sits in the main content container.
 */
package com.quabezo;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.SplashActivity;
import com.quabezo.ui.activity.WelcomeActivity;
import com.quabezo.ui.fragment.homepage.HomeForumFragment;
import com.quabezo.ui.fragment.homepage.list.JVTechHome;
import com.quabezo.ui.fragment.homepage.list.NewsfeedListFragment;
import com.quabezo.ui.fragment.summary.GameSummaryFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.PreferencesManager;
import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The phone app from its launcher: the first launch's welcome, then the home and its four tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class StartJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void launcherShowsWelcomeThenHomeWithItsFourTabs() {
        final Launcher launcher = new Launcher();
        final Activity first = launcher.launch(new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // On a first launch the splash leads to the welcome screen, not to the home.
        assertTrue("first launch: " + first, first instanceof WelcomeActivity);

        first.findViewById(R.id.skip_button).performClick();
        // The screen that the skip click opens is only in front once the launcher has settled.
        launcher.settle();
        assertTrue("after the welcome: " + launcher.current(), launcher.current() instanceof MainActivity);
        final MainActivity main = (MainActivity) launcher.current();
        // Skipping the welcome stores FIRST_LAUNCH as false; the default of true passed here would
        // fail the check if nothing had been stored.
        assertFalse(PreferencesManager.getInstance(main).getBoolean("FIRST_LAUNCH", true));
        assertEquals(NewsfeedListFragment.class, shownTab(main).getClass());

        final BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        assertEquals(4, tabs.getMenu().size());
        // Each selection is settled before the container is read, so the check sees the fragment
        // that selection put there.
        tabs.setSelectedItemId(R.id.games);
        launcher.settle();
        assertEquals(GameSummaryFragment.class, shownTab(main).getClass());
        tabs.setSelectedItemId(R.id.jvtech);
        launcher.settle();
        assertEquals(JVTechHome.class, shownTab(main).getClass());
        tabs.setSelectedItemId(R.id.forums);
        launcher.settle();
        assertEquals(HomeForumFragment.class, shownTab(main).getClass());
    }

    /**
     * The container every tab shows into, so its fragment tells which tab is open.
     */
    private static Fragment shownTab(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
