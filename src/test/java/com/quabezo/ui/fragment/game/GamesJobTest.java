/*
 * Walks one session through the games tab. It covers the summary blocks, the trending "see all"
 * list, an upcoming game's calendar entry, and a released game's page with its machine picker,
 * forum topic and stores screen. Last, it opens a tips link by URI. Each step taps or clicks,
 * settles the launcher and reads launcher.current(), and presses back where the next step starts
 * elsewhere, so the steps must run in this order. The game page stays open across the picker,
 * forum and stores steps, and their results are read back from it.
 */
package com.quabezo.ui.fragment.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity;
import com.quabezo.ui.activity.DynamicPagerActivity;
import com.quabezo.ui.activity.ForumActivity;
import com.quabezo.ui.activity.GameStoresActivity;
import com.quabezo.ui.activity.UriHandlerActivity;
import com.quabezo.ui.fragment.homepage.list.game.GameListFragment;
import com.quabezo.ui.fragment.homepage.wiki.TopWikiListFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.util.PreferencesManager;
import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The games tab and its blocks, a "see all" list, a game's page and its stores, and the tips link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w360dp-h1600dp")
public class GamesJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void gamesTabGamePageStoresAndTips() {
        // The swipe tutorial of the article pager was already seen
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("SWIPE", true);
        final Launcher launcher = new Launcher();
        final Activity main = UserSteps.home(launcher);
        final BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        // settle lets the summary load before its block texts are read.
        tabs.setSelectedItemId(R.id.games);
        launcher.settle();

        // The blocks of the games summary
        final List<String> texts = Launcher.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Test d'Astra : un voyage réussi"));
        assertTrue(texts.toString(), texts.contains("Aperçu de Borealis : prometteur"));
        assertTrue(texts.toString(), texts.contains("Borealis"));
        assertTrue(texts.toString(), texts.contains("Astra : la soluce complète"));

        // "See all" of the trending games
        main.findViewById(R.id.trending).findViewById(R.id.more).performClick();
        launcher.settle();
        final Activity list = launcher.current();
        assertTrue("see all: " + list, list instanceof DefaultFragmentToolbarActivity);
        assertEquals(GameListFragment.class, ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        // Entries carry a rank prefix, so the match needs "1. Astra" rather than the bare name.
        assertTrue(Launcher.visibleTexts(list).toString(), Launcher.visibleTexts(list).contains("1. Astra"));
        // Back to the main screen, so the next tap searches its decor view.
        list.onBackPressed();
        launcher.settle();

        // An upcoming game's release goes to the calendar
        UserSteps.tap(main.getWindow().getDecorView(), "Borealis");
        launcher.settle();
        final Activity upcoming = launcher.current();
        // The item must be visible before clickMenuItem. The calendar intent is then read from the
        // application's started activities, not from the page.
        assertTrue(shadowOf(upcoming).getOptionsMenu().findItem(R.id.add_to_calendar).isVisible());
        shadowOf(upcoming).clickMenuItem(R.id.add_to_calendar);
        final Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Borealis", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // Returns to the main screen before the trending block is tapped again.
        upcoming.onBackPressed();
        launcher.settle();

        // A game's page, from the trending block
        UserSteps.tap(main.findViewById(R.id.trending), "Astra");
        launcher.settle();
        final Activity page = launcher.current();
        assertTrue("game page: " + page, page instanceof DynamicPagerActivity);
        assertTrue(Launcher.visibleTexts(page).toString(), Launcher.visibleTexts(page).contains("Un jeu d'aventure spatiale en monde ouvert."));
        assertTrue(Launcher.visibleTexts(page).toString(), Launcher.visibleTexts(page).contains("Gameplay d'Astra : les dix premières minutes"));

        // The release date is matched as a substring because it appears inside a longer text.
        assertTrue(Launcher.visibleTexts(page).toString(), Launcher.visibleTexts(page).stream().anyMatch(t -> t.contains("20 novembre 2026")));

        // Released, it offers no calendar entry
        assertFalse(shadowOf(page).getOptionsMenu().findItem(R.id.add_to_calendar).isVisible());

        // The machine picker lists the game's machines; the page then shows the one picked
        page.findViewById(R.id.machine_selector).performClick();
        launcher.settle();
        final Activity picker = launcher.current();
        assertTrue(Launcher.visibleTexts(picker).toString(), Launcher.visibleTexts(picker).containsAll(List.of("PC", "PlayStation 5")));
        UserSteps.tap(picker.getWindow().getDecorView(), "PlayStation 5");
        launcher.settle();
        // After the pick, the page shows the machine's short name and its price for that machine.
        assertTrue(Launcher.visibleTexts(page).toString(), Launcher.visibleTexts(page).containsAll(List.of("PS5", "Acheter dès 59.99 €")));

        // A topic of the game's forum, in the forum web view
        UserSteps.tap(page.getWindow().getDecorView(), "Où trouver le cristal bleu ?");
        launcher.settle();
        final Activity forum = launcher.current();
        assertTrue("forum: " + forum, forum instanceof ForumActivity);
        // The whole URL is compared against the WebApi base URL, so every segment of the redirect
        // path for the tapped topic must match.
        assertEquals(webApi.server().baseUrl() + "/v4/forums/redirect/501/9001/1", shadowOf((WebView) forum.findViewById(R.id.webview)).getLastLoadedUrl());
        // Back to the game page, which the store step clicks on next.
        forum.onBackPressed();
        launcher.settle();

        // Where to buy it on the machine picked
        page.findViewById(R.id.store_buy).performClick();
        launcher.settle();
        final Activity stores = launcher.current();
        assertTrue("stores: " + stores, stores instanceof GameStoresActivity);
        // equals rather than containsAll: the stores screen must show exactly these three texts,
        // in this order.
        assertTrue(Launcher.visibleTexts(stores).toString(), Launcher.visibleTexts(stores).equals(List.of("Où l'acheter", "PlayStation 5", "Astra")));

        // The tips and solutions link
        final Activity tips = launcher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("quabezo://open/game_page_soluces"))
                .setClass(RuntimeEnvironment.getApplication(), UriHandlerActivity.class));
        // The link is launched with an explicit UriHandlerActivity class; the activity returned
        // must hold TopWikiListFragment in R.id.container.
        assertEquals(TopWikiListFragment.class, ((FragmentActivity) tips).getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertTrue(Launcher.visibleTexts(tips).toString(), Launcher.visibleTexts(tips).contains("Astra : la soluce complète"));
    }
}
