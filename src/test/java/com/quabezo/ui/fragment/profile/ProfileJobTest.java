/*
 * Logs in as Demo and opens the profile from the drawer. It edits the description in
 * ProfileEditDescActivity and checks that the profile shows the new text. It then recreates the
 * profile activity and checks that the text survives.
 */
package com.quabezo.ui.fragment.profile;

import android.app.Activity;
import android.widget.EditText;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.ProfileActivity;
import com.quabezo.ui.activity.ProfileEditDescActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertTrue;

/** The logged-in user's profile, its description edited and shown again, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ProfileJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void descriptionIsEditedFromTheProfile() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        UserSteps.logIn(launcher, "Demo", "demo1234");
        // Waits for Demo's description, so the profile's data has been loaded before the edit
        // starts.
        final Activity profile = UserSteps.openDrawerEntry(launcher, home, R.id.my_profile);
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(profile).contains("Compte de démonstration."));
        assertTrue("profile: " + profile, profile instanceof ProfileActivity);

        // The description title's edit button
        profile.findViewById(R.id.more).performClick();
        // The edit screen is launched on top, so it is read from launcher.current() once it is
        // there.
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof ProfileEditDescActivity);
        final Activity edit = launcher.current();
        assertTrue("edit: " + edit, edit instanceof ProfileEditDescActivity);
        ((EditText) edit.findViewById(R.id.text)).setText("Joueur du dimanche.");
        edit.findViewById(R.id.bt_send).performClick();
        // The wait is on the profile, not the edit screen, so it ends only once the new text is
        // shown there.
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(profile).contains("Joueur du dimanche."));
        // Sending also closes the edit screen.
        assertTrue(edit.isFinishing());
        assertTrue(Launcher.visibleTexts(profile).contains("Joueur du dimanche."));

        // Turned, the profile is recreated from its saved state and still shows it
        final Activity turned = UserSteps.recreate(profile);
        launcher.settle();
        // Reads turned, because recreate returns the new activity instance and profile is the old
        // one.
        assertTrue(Launcher.visibleTexts(turned).contains("Joueur du dimanche."));
    }
}
