/*
 * Follows the consent flow from the home screen through Launcher. The first consent dialog is
 * refused. Then every stored purpose consent reads "0", and Didomi reports false for vendor
 * "google". The settings screen is opened from the drawer, and the row labelled
 * modify_consent_setting is clicked. The dialog that row opens is accepted. Then every purpose
 * reads "1" and the vendor status is true.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.SettingsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import host.HostApplication;
import host.Launcher;
import host.WebApi;
import io.didomi.sdk.Didomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Consent: the notice at the start, then the choice changed from the settings, kept and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ConsentJobTest {

    /**
     * One WebApi serves every test in the class, set up before the first and torn down after the
     * last.
     */
    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void noticeAtStartThenSettingsChangeTheKeptChoice() {
        final Launcher launcher = new Launcher();
        final Activity main = UserSteps.home(launcher);

        // No choice yet: the notice shows over the home screen; the user refuses.
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Settled before the stored consents are read.
        launcher.settle();
        // Ten purposes, each 0 after the refusal.
        assertEquals("0000000000", ConsentManager.INSTANCE.getPurposeConsents(main));
        assertEquals(Boolean.FALSE, Didomi.getInstance().getUserConsentStatusForVendor("google"));

        // Settings, from the drawer, open the preferences again; the user agrees this time.
        final Activity settings = UserSteps.openDrawerEntry(launcher, main, R.id.settings);
        assertTrue("settings: " + settings, settings instanceof SettingsActivity);
        final ArrayList<View> found = new ArrayList<>();
        // Finds views whose text matches the label anywhere in the settings window.
        settings.getWindow().getDecorView().findViewsWithText(found, settings.getString(R.string.modify_consent_setting), View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // The matched text view may not carry the listener itself, so parents are climbed until
        // one does.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // answer takes the latest dialog, which here is the one the row click just opened.
        answer(DialogInterface.BUTTON_POSITIVE);
        launcher.settle();
        assertEquals("1111111111", ConsentManager.INSTANCE.getPurposeConsents(settings));
        assertEquals(Boolean.TRUE, Didomi.getInstance().getUserConsentStatusForVendor("google"));
    }

    private static void answer(int button) {
        // The dialog answered is always the most recent one Robolectric saw.
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue("the consent dialog shows", dialog != null && dialog.isShowing());
        dialog.getButton(button).performClick();
    }
}
