package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quabezo.R;
import com.quabezo.ui.fragment.search.SearchResultPagerFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PreferencesManager;
import host.Launcher;
import webapi.WebApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: from the home's search button, a query opens the results pager. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    private static WebApiServer server;

    @BeforeClass
    public static void startWebApi() throws Exception {
        server = WebApiServer.start(0);
        server.pointAppAtThis();
    }

    @AfterClass
    public static void stopWebApi() {
        server.stop();
    }

    @Test
    public void homeSearchShowsResultsForAQuery() {
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("FIRST_LAUNCH", false);
        final Launcher launcher = new Launcher();
        final Activity main = launcher.launch(new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue("home: " + main, main instanceof MainActivity);

        shadowOf(main).clickMenuItem(R.id.menu_search);
        launcher.settle();
        assertTrue("search: " + launcher.current(), launcher.current() instanceof SearchActivity);
        final SearchActivity search = (SearchActivity) launcher.current();

        final EditText text = search.findViewById(R.id.search_text);
        text.setText("zelda");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        launcher.settle();
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchResultPagerFragment);
    }
}
