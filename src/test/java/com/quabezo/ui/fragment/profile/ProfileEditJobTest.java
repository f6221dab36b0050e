package com.quabezo.ui.fragment.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The logged-in user changes their avatar from their profile: picked from the gallery, sent to the stand-in web API, shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ProfileEditJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void avatarPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        UserSteps.logIn(launcher, "Demo", "demo1234");
        final Activity profile = ProfileSteps.myProfile(launcher, home);
        assertNull(ProfileSteps.shownBitmap(profile, R.id.avatar));
        ProfileSteps.pickFromGallery(launcher, profile, R.id.avatar, ProfileSteps.image(profile, Color.RED, 40, 30));
        UserSteps.settleUntil(launcher, () -> ProfileSteps.shownBitmap(profile, R.id.avatar) != null);

        // The server keeps the picture and answers its address, from which the profile shows it
        final Bitmap kept = ProfileSteps.download(ProfileSteps.shownUser(profile).getAvatarUrl());
        assertEquals(40, kept.getWidth());
        assertEquals(Color.RED, ProfileSteps.rounded(kept.getPixel(20, 15)));
        assertEquals(profile.getResources().getDimensionPixelSize(R.dimen.profile_avatar_size), ProfileSteps.shownBitmap(profile, R.id.avatar).getHeight());

        // Opened again, the profile shows the session's user, which took the new avatar
        profile.finish();
        final Activity again = ProfileSteps.myProfile(launcher, home);
        UserSteps.settleUntil(launcher, () -> ProfileSteps.shownBitmap(again, R.id.avatar) != null);
        assertEquals(ProfileSteps.shownUser(profile).getAvatarUrl(), ProfileSteps.shownUser(again).getAvatarUrl());
        assertNotNull(ProfileSteps.shownBitmap(again, R.id.avatar));

        // A new avatar picked while the screen is recreated (a rotation) is still sent as the avatar
        final String before = ProfileSteps.shownUser(again).getAvatarUrl();
        ProfileSteps.openGallery(launcher, again, R.id.avatar);
        final Activity rotated = UserSteps.recreate(again);
        launcher.returnResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*"), Activity.RESULT_OK, new Intent().setData(ProfileSteps.image(rotated, Color.BLUE, 50, 30)));
        UserSteps.settleUntil(launcher, () -> !before.equals(ProfileSteps.shownUser(rotated).getAvatarUrl()));
        assertEquals(50, ProfileSteps.download(ProfileSteps.shownUser(rotated).getAvatarUrl()).getWidth());
        assertNull(ProfileSteps.shownUser(rotated).getCoverUrl());
    }
}
