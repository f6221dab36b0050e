/*
 * Walks the home screen's three bottom tabs in one test, reading the visible texts after each
 * step. It checks the news feed, then the high-tech tab and its news section's full list, then the
 * forums tab's web view, against the server the class rule supplies. The see-all screen is left
 * with a back press before the forums tab is chosen, so the rest runs on main again.
 */
package com.quabezo.ui.fragment.homepage;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity;
import com.quabezo.ui.activity.ForumActivity;
import com.quabezo.ui.fragment.homepage.list.NewsListFragment;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab, the high-tech tab with a "see all" list, and the forums tab, read from the web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w360dp-h1600dp")
public class HomeJobTest {

    /**
     * A class rule, so one server runs for the whole class; its server() gives the base URL that
     * the forum assertions build on.
     */
    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void newsHighTechAndForumTabsShowWhatTheServerServes() {
        final Launcher launcher = new Launcher();
        final Activity main = UserSteps.home(launcher);

        // News: the feed and the last-news block; high-tech content stays out of the feed
        List<String> texts = Launcher.visibleTexts(main);
        // Each assertion passes the whole text list as its message, so a failure shows everything
        // that was visible.
        assertTrue(texts.toString(), texts.contains("Une nouvelle console annoncée"));
        assertTrue(texts.toString(), texts.contains("En bref : les sorties de la semaine"));
        // This title belongs to the high-tech tab, so finding it here would mean that content
        // leaked into the news feed.
        assertFalse(texts.toString(), texts.contains("Un casque sans fil plus léger"));

        // High-tech: its three sections, then the news section's full list
        final BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        // Selecting the item in code changes the tab as a tap would; settle() runs before the
        // views are read again.
        tabs.setSelectedItemId(R.id.jvtech);
        launcher.settle();
        texts = Launcher.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Un casque sans fil plus léger"));
        assertTrue(texts.toString(), texts.contains("Test du clavier K2"));
        assertTrue(texts.toString(), texts.contains("Guide : bien choisir sa souris"));
        // The more button is looked up inside the vertical high-tech fragment, so that section's
        // button is the one clicked and not another view with the same id.
        main.findViewById(R.id.news_high_tech_vertical_fragment).findViewById(R.id.more).performClick();
        launcher.settle();
        final Activity list = launcher.current();
        assertTrue("see all: " + list, list instanceof DefaultFragmentToolbarActivity);
        // The list screen's container must hold a NewsListFragment, not just any fragment.
        assertEquals(NewsListFragment.class, ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertTrue(Launcher.visibleTexts(list).toString(), Launcher.visibleTexts(list).contains("Bon plan : un SSD de 2 To à petit prix"));
        list.onBackPressed();
        launcher.settle();

        // Forums: the web view opens the forum home of the webApi.server()
        tabs.setSelectedItemId(R.id.forums);
        launcher.settle();
        // main_content holds the fragment of whichever tab is selected.
        final Fragment forums = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertEquals(HomeForumFragment.class, forums.getClass());
        final WebView webView = forums.getView().findViewById(R.id.webview);
        // The expected address is the server's base URL with the forum_default_url resource
        // appended, and it must be the last one the web view loaded.
        assertEquals(webApi.server().baseUrl() + main.getString(R.string.forum_default_url), shadowOf(webView).getLastLoadedUrl());

        // A forum of that page, tapped, opens in the forum screen
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, webApi.server().baseUrl() + "/v4/forums/redirect/501");
        launcher.settle();
        assertTrue("forum: " + launcher.current(), launcher.current() instanceof ForumActivity);
    }
}
