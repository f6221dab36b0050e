/*
 * Opens Demo's profile, which lists PC and Switch but not PS5. It adds PS5 through the machines
 * section's selection grid and saves from the menu. It then waits until both the profile and the
 * server's list for Demo hold the new machine.
 */
package com.quabezo.ui.fragment.profile;

import android.app.Activity;
import android.widget.GridView;

import com.quabezo.R;
import com.quabezo.models.api.config.Machine;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.ModalActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The logged-in user adds a machine from their profile; the stand-in web API keeps it and the profile shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ProfileMachinesJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void machinesChosenFromTheProfileAreKept() {
        final Launcher launcher = new Launcher();
        final Activity profile = ProfileSteps.myProfile(launcher);
        // Checks the starting state, so the later assertions can only pass because of the save.
        assertTrue(Launcher.visibleTexts(profile).containsAll(Arrays.asList("PC", "Switch")));
        assertFalse(Launcher.visibleTexts(profile).contains("PS5"));

        // The machines title's edit button opens the selection
        ProfileSteps.titleButton(profile, R.string.title_profile_my_machines).performClick();
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof ModalActivity);
        final Activity modal = launcher.current();
        assertTrue("modal: " + modal, modal instanceof ModalActivity);
        final GridView grid = modal.findViewById(R.id.grid);
        // Scans every grid item and clicks any whose alias is "PS5"; performItemClick takes a null
        // view, with the position also used as the id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("PS5".equals(((Machine) grid.getAdapter().getItem(i)).getAlias())) {
                grid.performItemClick(null, i, i);
            }
        }
        // Save is a menu item, so it is clicked through the activity's shadow rather than through
        // a view.
        shadowOf(modal).clickMenuItem(R.id.save);
        UserSteps.settleUntil(launcher, () -> modal.isFinishing());
        // Both conditions sit in one predicate, so the checks below run only once the profile text
        // and the server's list each include the new entry.
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(profile).contains("PS5")
                && webApi.server().machines("Demo").contains(20));

        // Exactly 10, 20 and 30 in that order: the two machines Demo already had, plus 20, the
        // value waited for above.
        assertEquals(Arrays.asList(10, 20, 30), webApi.server().machines("Demo"));
        assertTrue(Launcher.visibleTexts(profile).containsAll(Arrays.asList("PC", "PS5", "Switch")));
    }
}
