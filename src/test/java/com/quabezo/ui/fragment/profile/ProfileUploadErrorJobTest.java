/*
 * Sends an avatar pick to the profile screen after the session has been logged out, then waits
 * until notification id 0 carries the upload error text. It then checks that the user shown on the
 * profile still has no avatar URL. The WebApi class rule serves the requests, and text reads
 * posted notifications through Robolectric's shadow of the NotificationManager.
 */
package com.quabezo.ui.fragment.profile;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.HostApplication;
import host.Launcher;
import host.WebApi;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An avatar upload the stand-in web API refuses (the session has ended) shows the upload's error notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ProfileUploadErrorJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void uploadRefusedByTheServerShowsTheError() throws Exception {
        final Launcher launcher = new Launcher();
        final Activity profile = ProfileSteps.myProfile(launcher);
        // The session ends while the profile is open
        SessionManager.getInstance().logout(profile);
        ProfileSteps.pickFromGallery(launcher, profile, R.id.avatar, ProfileSteps.image(profile, Color.GREEN, 40, 30));
        final NotificationManager notifications = (NotificationManager) profile.getSystemService(Context.NOTIFICATION_SERVICE);
        // The condition is false while no notification id 0 exists, because text then returns null
        // and equals(null) is false.
        UserSteps.settleUntil(launcher, () -> profile.getString(R.string.upload_error).equals(text(notifications, 0)));

        assertEquals(profile.getString(R.string.upload_error), text(notifications, 0));
        // A refused upload must leave the avatar URL unset, so null shows nothing was stored for
        // the user.
        assertNull(ProfileSteps.shownUser(profile).getAvatarUrl());
    }

    private static String text(NotificationManager notifications, int id) {
        // Robolectric's shadow returns null when no notification was posted with this id, and that
        // case is handled before extras are read.
        final Notification notification = shadowOf(notifications).getNotification(id);
        // String.valueOf(Object) turns a missing EXTRA_TEXT into the string "null", which never
        // equals the error text.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
