package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.quabezo.R;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.SettingsActivity;
import com.quabezo.ui.activity.SplashActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import app.util.PreferencesManager;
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

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void noticeAtStartThenSettingsChangeTheKeptChoice() {
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("FIRST_LAUNCH", false);
        final Launcher launcher = new Launcher();
        final Activity main = launcher.launch(new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue("returning user: " + main, main instanceof MainActivity);

        // No choice yet: the notice shows over the home screen; the user refuses.
        answer(DialogInterface.BUTTON_NEGATIVE);
        launcher.settle();
        assertEquals("0000000000", ConsentManager.INSTANCE.getPurposeConsents(main));
        assertEquals(Boolean.FALSE, Didomi.getInstance().getUserConsentStatusForVendor("google"));

        // Settings, from the drawer, open the preferences again; the user agrees this time.
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        launcher.settle();
        final Activity settings = launcher.current();
        assertTrue("settings: " + settings, settings instanceof SettingsActivity);
        final ArrayList<View> found = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(found, settings.getString(R.string.modify_consent_setting), View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        launcher.settle();
        assertEquals("1111111111", ConsentManager.INSTANCE.getPurposeConsents(settings));
        assertEquals(Boolean.TRUE, Didomi.getInstance().getUserConsentStatusForVendor("google"));
    }

    private static void answer(int button) {
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue("the consent dialog shows", dialog != null && dialog.isShowing());
        dialog.getButton(button).performClick();
    }
}
