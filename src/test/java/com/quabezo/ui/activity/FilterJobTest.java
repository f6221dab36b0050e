package com.quabezo.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The machine filter (job 34): from the feed's button, then from the home's drawer, the news feed
 * follows the machines left out as soon as the filter closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w360dp-h1600dp")
public class FilterJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    /** A news item the web API gives for the PC alone. */
    private static final String PC_NEWS = "Astra reçoit une grosse mise à jour";

    private static void setSwitch(View root, String machine, boolean on) {
        ((CompoundButton) Launcher.viewWithText(root, machine)).setChecked(on);
    }

    @Test
    public void theFeedFollowsTheMachineFilter() {
        final Launcher launcher = new Launcher();
        final MainActivity main = UserSteps.home(launcher);
        assertTrue(Launcher.visibleTexts(main).contains(PC_NEWS));

        // The feed's button: the filter switched on and the PC left out, then the sheet closed.
        main.findViewById(R.id.filterButton).performClick();
        launcher.settle();
        final Fragment feed = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        final DialogFragment sheet = (DialogFragment) feed.getChildFragmentManager().findFragmentByTag("ModalBottomSheet");
        final RecyclerView sheetList = sheet.getDialog().findViewById(R.id.list);
        ((CompoundButton) sheetList.getChildAt(0).findViewById(R.id.machine_switch)).setChecked(true);
        launcher.settle();
        setSwitch(sheetList, "PC", false);
        sheet.getDialog().cancel();
        UserSteps.settleUntil(launcher, () -> !Launcher.visibleTexts(main).contains(PC_NEWS));
        List<String> texts = Launcher.visibleTexts(main);
        assertFalse(texts.toString(), texts.contains(PC_NEWS));

        // The drawer's machine filter: the PC back, then the toolbar's arrow home.
        final Activity filter = UserSteps.openDrawerEntry(launcher, main, R.id.machine_filter);
        assertTrue("filter: " + filter, filter instanceof FilterSettingsActivity);
        setSwitch(filter.findViewById(R.id.list), "PC", true);
        shadowOf(filter).clickMenuItem(android.R.id.home);
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(main).contains(PC_NEWS));
        assertEquals(main, launcher.current());
        texts = Launcher.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains(PC_NEWS));
    }
}
