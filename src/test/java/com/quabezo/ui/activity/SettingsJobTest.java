package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
import java.util.List;

import app.util.PreferencesManager;
import host.HostApplication;
import host.Launcher;
import webapi.WebApiServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the contact and legal pages (jobs 33, 36), from the home's drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SettingsJobTest {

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

    private static View rowWithText(Activity activity, String text) {
        final ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no row " + text, found.isEmpty());
        View row = found.get(0);
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void settingsShowTheirSectionsAndLinksFollowTheBrowserSetting() {
        final Launcher launcher = new Launcher();
        final MainActivity main = home(launcher);
        final Activity settings = openDrawerEntry(launcher, main, R.id.settings);
        assertTrue("settings: " + settings, settings instanceof SettingsActivity);
        final List<String> texts = Launcher.visibleTexts(settings);
        assertTrue(texts.toString(), texts.contains("Notifications") && texts.contains("Ouvrir les liens dans le navigateur")
                && texts.contains("Modifier mes choix de consentement"));
        // Newsletters are for logged-in users only.
        assertFalse(texts.toString(), texts.contains("Préférences de communication"));

        // A legal page opens inside the app while no browser takes it...
        Activity legal = openDrawerEntry(launcher, main, R.id.cgu);
        assertTrue("cgu: " + legal, legal instanceof ModalActivity);

        // ...and in the browser once the setting asks for it.
        rowWithText(settings, "Ouvrir les liens dans le navigateur").performClick();
        assertTrue(PreferencesManager.getInstance(settings).getBoolean("OPEN_IN_BROWSER", false));
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.privacy, 0);
        final Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(settings.getString(R.string.privacy_policy_url), browser.getDataString());

        // The contact page.
        final Activity contact = openDrawerEntry(launcher, main, R.id.contact_us);
        assertTrue("contact: " + contact, contact instanceof ContactActivity);
        assertTrue(Launcher.visibleTexts(contact).contains("Nous contacter"));
    }
}
