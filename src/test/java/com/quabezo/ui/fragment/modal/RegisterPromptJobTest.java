/*
 * Starts logged out, so the drawer's profile entry opens NotLoggedModalActivity. The test
 * registers a new account from there and waits for RegisterFinishModalFragment. It confirms that
 * the server holds a confirmation hash for the new alias, then checks that OK leads back to
 * MainActivity.
 */
package com.quabezo.ui.fragment.modal;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.NotLoggedModalActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An account created from the login prompt of the drawer's profile: the finish page, then OK back to the home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class RegisterPromptJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void registeringFromTheLoginPromptShowsTheFinishPageThenTheHome() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        final Activity modal = UserSteps.openDrawerEntry(launcher, home, R.id.my_profile);
        assertTrue("logged out: " + modal, modal instanceof NotLoggedModalActivity);
        // The register button swaps the modal's content for the sign-up form that sendRegisterForm
        // fills in.
        modal.findViewById(R.id.button_register).performClick();
        launcher.settle();
        UserSteps.sendRegisterForm(modal, "Invite", "invite@example.org", "Motdepasse1");
        // Waits until the finish fragment has replaced the form in the modal's container.
        UserSteps.settleUntil(launcher, () -> ((FragmentActivity) modal).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof RegisterFinishModalFragment);
        // A confirmation hash for "Invite" on the server shows that the form reached it, not just
        // that the screen changed.
        assertNotNull("registered", webApi.server().confirmationHash("Invite"));
        assertTrue(((FragmentActivity) modal).getSupportFragmentManager().findFragmentById(R.id.container) instanceof RegisterFinishModalFragment);

        modal.findViewById(R.id.ok_button).performClick();
        // The OK button must lead to MainActivity, the home screen.
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof MainActivity);
        assertTrue("after OK: " + launcher.current(), launcher.current() instanceof MainActivity);
    }
}
