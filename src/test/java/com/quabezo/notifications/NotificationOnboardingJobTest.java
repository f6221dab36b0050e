/*
 * Drives a first launch through the welcome screen into the notification-permission onboarding,
 * then out of it to the home. Before launching, it calls the permission manager's check once in a
 * blocking coroutine, so an earlier launch is on record. The test then taps the onboarding button
 * and answers the recorded permission request with a denial by hand. It expects the onboarding to
 * finish and the home to be in front.
 */
package com.quabezo.notifications;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.gardenor.core.notifications.EasyNotificationPermissionManager;
import com.quabezo.R;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.SplashActivity;
import com.quabezo.ui.activity.WelcomeActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification-permission onboarding comes after the welcome once the permission manager has
 * counted an earlier launch; its button asks for the permission and goes home whatever the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class NotificationOnboardingJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void welcomeRoutesToOnboardingWhichAsksThenGoesHome() throws Exception {
        // An earlier launch was counted: the permission manager asks from the second one on.
        final boolean askedEarlier = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> EasyNotificationPermissionManager.get(RuntimeEnvironment.getApplication()).check(2, continuation));
        // The first check returns false, so nothing was asked on that earlier launch.
        assertFalse(askedEarlier);

        final Launcher launcher = new Launcher();
        final Activity onboarding = throughWelcome(launcher);
        assertTrue("after the welcome: " + onboarding, onboarding instanceof NotificationOnboardingActivity);
        assertTrue(Launcher.visibleTexts(onboarding).contains(onboarding.getString(R.string.notification_onboarding_button)));

        onboarding.findViewById(R.id.bt_notif).performClick();
        launcher.settle();
        final ShadowActivity.PermissionsRequest asked = shadowOf(onboarding).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        // Robolectric only records the request, so the test delivers the denial itself; the
        // onboarding must go home on a denial too.
        onboarding.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        launcher.settle();
        assertTrue(onboarding.isFinishing());
        assertTrue("after the answer: " + launcher.current(), launcher.current() instanceof MainActivity);
    }

    /**
     * Launches the splash as a fresh install would, skips the welcome, and returns whatever screen
     * follows it.
     */
    private static Activity throughWelcome(Launcher launcher) {
        final Activity welcome = launcher.launch(new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue("first launch: " + welcome, welcome instanceof WelcomeActivity);
        welcome.findViewById(R.id.skip_button).performClick();
        launcher.settle();
        return launcher.current();
    }
}
