package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.quabezo.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.util.PreferencesManager;
import host.HostApplication;
import host.Launcher;
import session.SessionManager;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The machine filter (job 34), from the home's drawer: the machines left out go with the list requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FilterJobTest {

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

    private static MainActivity home(Launcher launcher) {
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("FIRST_LAUNCH", false);
        final Activity main = launcher.launch(new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue("home: " + main, main instanceof MainActivity);
        return (MainActivity) main;
    }

    private static Activity openDrawerEntry(Launcher launcher, MainActivity main, int id) {
        final NavigationView drawer = main.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(id, 0);
        launcher.settle();
        return launcher.current();
    }

    private static View viewWithText(Activity activity, String text) {
        final ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view " + text, found.isEmpty());
        return found.get(0);
    }

    @Test
    public void excludedMachinesGoWithTheListRequests() {
        final Launcher launcher = new Launcher();
        final MainActivity main = home(launcher);
        final Activity filter = openDrawerEntry(launcher, main, R.id.machine_filter);
        assertTrue("filter: " + filter, filter instanceof FilterSettingsActivity);

        final RecyclerView list = filter.findViewById(R.id.list);
        ((CompoundButton) list.getChildAt(0).findViewById(R.id.machine_switch)).setChecked(true);
        launcher.settle();
        // The header, the machines the web API's configuration knows, and the old machines.
        assertEquals(1 + 4 + 1, list.getAdapter().getItemCount());
        ((CompoundButton) viewWithText(filter, "PC")).setChecked(false);
        filter.finish();
        launcher.settle();

        assertTrue(SessionManager.getInstance().getProfile().getExcludedMachines().contains(10));
        // What the list requests send as their machines filter.
        assertEquals("10", SessionManager.getInstance().getProfile().getApiFormattedExcludedMachines(filter));
    }
}
