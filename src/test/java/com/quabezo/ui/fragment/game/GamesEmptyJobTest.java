/*
 * Turns on the exclusion filter and excludes machines 10, 20, 22 and 30, then opens the games tab.
 * It checks that the empty-state text is shown and that "Astra" is not. Both settings are written
 * before UserSteps.home launches the main screen, so they are in place when the games tab first
 * loads.
 */
package com.quabezo.ui.fragment.game;

import android.app.Activity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quabezo.R;
import com.quabezo.ui.UserSteps;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;

import app.util.PreferencesManager;
import host.HostApplication;
import host.Launcher;
import host.WebApi;
import session.SessionManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** With every machine of the catalogue filtered out, the webApi.server() answers an empty summary and the games tab shows its empty state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w360dp-h1600dp")
public class GamesEmptyJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void filteredOutMachinesLeaveTheGamesTabEmpty() {
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("EXCLUSION_FILTER", true);
        // Set.of builds an immutable set and throws on a duplicate, so each excluded machine is
        // listed once.
        SessionManager.getInstance().getProfile().setExcludedMachines(RuntimeEnvironment.getApplication(), Set.of(10, 20, 22, 30), false);
        final Launcher launcher = new Launcher();
        final Activity main = UserSteps.home(launcher);
        final BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        // Selecting the tab by id switches it as a tap would, and settle lets the games summary
        // load before its texts are read.
        tabs.setSelectedItemId(R.id.games);
        launcher.settle();

        final List<String> texts = Launcher.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.default_empty_text)));
        // The missing "Astra" shows that the summary's games were replaced, and not only joined by
        // the empty text.
        assertFalse(texts.toString(), texts.contains("Astra"));
    }
}
