/*
 * Calls RecommendationReceiver directly with the application context and checks whether the shadow
 * AlarmManager holds an alarm afterwards. It runs on a plain Application, so neither the host
 * application nor a web API takes part.
 */
package com.quabezo.ui.tv.recommendation;

import android.app.AlarmManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Recommendations are scheduled only at boot, and only on a TV. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendationReceiverTest {

    /**
     * Robolectric builds a fresh application for each test, so alarms and the UI mode set in one
     * test do not reach the other.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void phoneBootSchedulesNothing() {
        new RecommendationReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void tvSchedulesOnlyAtBoot() {
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // The package-replaced broadcast goes first, so the alarm asserted afterwards can only
        // come from the boot broadcast.
        new RecommendationReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
        new RecommendationReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
    }
}
