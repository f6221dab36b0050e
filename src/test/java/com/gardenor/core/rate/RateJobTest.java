package com.gardenor.core.rate;

import android.os.Looper;

import com.gardenor.core.rate.activity.EasyRateActivity;
import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.ContactActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rating prompt that the app's start-up sets up comes when the user is back in the app; its support entry opens the contact form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class RateJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void promptComesBackInTheAppAndItsSupportEntryOpensContact() {
        final Launcher launcher = new Launcher();
        UserSteps.home(launcher);

        // The start seeds the count with the recurrence (5) and is the first: the fourth return asks, not before.
        for (int i = 1; i < 4; i++) {
            launcher.leaveAndComeBack();
            assertFalse("return " + i + ": " + launcher.current(), launcher.current() instanceof EasyRateActivity);
        }
        launcher.leaveAndComeBack();
        assertTrue("rate prompt: " + launcher.current(), launcher.current() instanceof EasyRateActivity);

        // Its answers take clicks once the prompt has come in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        launcher.current().findViewById(R.id.easy_rate_second_block).performClick();
        launcher.settle();
        assertTrue("support: " + launcher.current(), launcher.current() instanceof ContactActivity);
    }
}
