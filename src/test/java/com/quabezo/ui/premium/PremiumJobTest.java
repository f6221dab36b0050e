/*
 * Runs with the plain HostApplication, so no purchase is reported and the user stays non-premium.
 * The premium drawer entry leaves the main screen in front, saved articles shows its empty state,
 * and the empty state's button opens the premium offer without changing the premium state.
 */
package com.quabezo.ui.premium;

import android.app.Activity;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.PremiumModalActivity;
import com.quabezo.ui.activity.SavedArticlesActivity;
import com.quabezo.util.premium.PremiumManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Without a purchase (the store answers unpaid): saved articles stay empty and lead to the premium offer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PremiumJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void unpaidUserGetsTheOfferInsteadOfOfflineContent() {
        final Launcher launcher = new Launcher();
        final MainActivity main = UserSteps.home(launcher);
        // This is the starting condition the rest of the test relies on.
        assertFalse(PremiumManager.getInstance(main).isPremium());

        // The subscriber's settings are for subscribers only.
        assertSame(main, UserSteps.openDrawerEntry(launcher, main, R.id.premium));

        // openDrawerEntry returns the activity in front afterwards; for saved articles,
        // non-subscribers still get the screen.
        final Activity saved = UserSteps.openDrawerEntry(launcher, main, R.id.bookmarks);
        assertTrue("saved: " + saved, saved instanceof SavedArticlesActivity);
        final List<String> texts = Launcher.visibleTexts(saved);
        assertTrue(texts.toString(), texts.contains("Aucun contenu sauvegardé"));

        // The empty state's button leads to the offer.
        saved.findViewById(R.id.empty_button).performClick();
        launcher.settle();
        final Activity modal = launcher.current();
        assertTrue("offer: " + modal, modal instanceof PremiumModalActivity);
        assertTrue(Launcher.visibleTexts(modal).toString(), Launcher.visibleTexts(modal).contains("Passez à Premium sans publicité"));
        // Opening the offer alone does not make the user premium.
        assertFalse(PremiumManager.getInstance(main).isPremium());
    }
}
