/*
 * Logs the demo user in from the home, opens settings from the drawer and checks that the
 * newsletter section is shown. The test then flips the switch for the partners' offers. After
 * that, the session must hold a new NewsLetters object, the one the web API sent back, with that
 * subscription on. The earlier object must not simply have been changed in place.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.view.View;

import com.quabezo.R;
import com.quabezo.models.api.user.NewsLetters;
import com.quabezo.ui.UserSteps;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;
import session.SessionManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Settings of a logged-in user (job 33): the newsletter choices, kept by the web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class NewsletterJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void loggedInUserChoosesNewsletters() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        // The login comes before settings is opened, so the settings screen is built for a
        // logged-in session.
        UserSteps.logIn(launcher, "Demo", "demo1234");
        final Activity settings = UserSteps.openDrawerEntry(launcher, home, R.id.settings);
        assertTrue("settings: " + settings, settings instanceof SettingsActivity);
        final List<String> texts = Launcher.visibleTexts(settings);
        assertTrue(texts.toString(), texts.contains("Préférences de communication"));

        // The partners' offers switched on: the web API answers with the choices it now keeps.
        final NewsLetters before = SessionManager.getInstance().getSession().getNewsLetters();
        assertFalse(before.hasSubscribedToPartnersNewsletter());
        final ArrayList<View> found = new ArrayList<>();
        // The partners' label is found by its string resource, and the switch is looked up in the
        // label's parent, so the label and switch must share one parent row.
        settings.getWindow().getDecorView().findViewsWithText(found, settings.getString(R.string.checkbox_newsletter_partners), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).findViewById(R.id.switch_button).performClick();
        launcher.settle();
        final NewsLetters kept = SessionManager.getInstance().getSession().getNewsLetters();
        // assertNotSame requires the session's NewsLetters to be replaced by the object from the
        // web API's answer, not kept as the earlier instance.
        assertNotSame(before, kept);
        assertTrue(kept.hasSubscribedToPartnersNewsletter());
    }
}
