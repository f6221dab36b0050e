package com.quabezo.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import host.HostApplication;
import host.Launcher;
import host.WebApi;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The machine filter (job 34), from the home's drawer: the machines left out go with the list requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FilterJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    private static View viewWithText(Activity activity, String text) {
        final ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view " + text, found.isEmpty());
        return found.get(0);
    }

    @Test
    public void excludedMachinesGoWithTheListRequests() {
        final Launcher launcher = new Launcher();
        final MainActivity main = (MainActivity) UserSteps.home(launcher);
        final Activity filter = UserSteps.openDrawerEntry(launcher, main, R.id.machine_filter);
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
