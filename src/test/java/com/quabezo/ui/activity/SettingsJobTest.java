/*
 * Works from the home's drawer while logged out. It opens settings and checks its sections, with
 * no newsletter section. It then shows that the "open links in the browser" setting decides where
 * legal links go. With the setting off, the terms open in ModalActivity; with it on, the privacy
 * entry starts an ACTION_VIEW intent for the privacy policy URL; switched off again, the terms
 * open in ModalActivity once more. The contact page is checked last. rowWithText turns a setting's
 * label into the row that takes its click.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.quabezo.R;
import com.quabezo.ui.UserSteps;

import org.junit.ClassRule;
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
import host.WebApi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the contact and legal pages (jobs 33, 36), from the home's drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SettingsJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    /**
     * Takes the first view showing the text, then climbs parents until one has a click listener.
     * If no ancestor has one, the topmost View ancestor is returned and clicking it does nothing.
     */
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
        final MainActivity main = UserSteps.home(launcher);
        final Activity settings = UserSteps.openDrawerEntry(launcher, main, R.id.settings);
        assertTrue("settings: " + settings, settings instanceof SettingsActivity);
        final List<String> texts = Launcher.visibleTexts(settings);
        assertTrue(texts.toString(), texts.contains("Notifications") && texts.contains("Ouvrir les liens dans le navigateur")
                && texts.contains("Modifier mes choix de consentement"));
        // Newsletters are for logged-in users only.
        assertFalse(texts.toString(), texts.contains("Préférences de communication"));

        // A legal page opens inside the app while no browser takes it...
        Activity legal = UserSteps.openDrawerEntry(launcher, main, R.id.cgu);
        // With the setting off, the terms entry must open the in-app ModalActivity.
        assertTrue("cgu: " + legal, legal instanceof ModalActivity);

        // ...and in the browser once the setting asks for it.
        rowWithText(settings, "Ouvrir les liens dans le navigateur").performClick();
        // The click flips the "OPEN_IN_BROWSER" preference; the default passed here is false, so
        // only a stored true passes.
        assertTrue(PreferencesManager.getInstance(settings).getBoolean("OPEN_IN_BROWSER", false));
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.privacy, 0);
        // The privacy entry is fired through the drawer's menu directly. The browser intent is
        // then read from the application's queue of started activities, since no in-app activity
        // opens.
        final Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The intent's data must be exactly the privacy policy URL from the string resources.
        assertEquals(settings.getString(R.string.privacy_policy_url), browser.getDataString());

        // Switched off again, links open inside the app once more.
        rowWithText(settings, "Ouvrir les liens dans le navigateur").performClick();
        // The default here is true, so only a stored false passes.
        assertFalse(PreferencesManager.getInstance(settings).getBoolean("OPEN_IN_BROWSER", true));
        legal = UserSteps.openDrawerEntry(launcher, main, R.id.cgu);
        assertTrue("cgu again: " + legal, legal instanceof ModalActivity);

        // The contact page.
        final Activity contact = UserSteps.openDrawerEntry(launcher, main, R.id.contact_us);
        // The contact entry must open ContactActivity with its heading shown.
        assertTrue("contact: " + contact, contact instanceof ContactActivity);
        assertTrue(Launcher.visibleTexts(contact).contains("Nous contacter"));
    }
}
