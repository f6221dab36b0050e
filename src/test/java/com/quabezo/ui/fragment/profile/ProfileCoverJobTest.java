package com.quabezo.ui.fragment.profile;

import android.app.Activity;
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
import static org.junit.Assert.assertNull;

/** The logged-in user changes their profile's cover: picked from the gallery, sent to the stand-in web API, shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ProfileCoverJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void coverPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        final Launcher launcher = new Launcher();
        final Activity profile = ProfileSteps.myProfile(launcher);
        assertNull(ProfileSteps.shownBitmap(profile, R.id.cover));
        ProfileSteps.pickFromGallery(launcher, profile, R.id.cover, ProfileSteps.image(profile, Color.BLUE, 60, 20));
        UserSteps.settleUntil(launcher, () -> ProfileSteps.shownBitmap(profile, R.id.cover) != null);

        // The server keeps the picture and answers its address, from which the profile shows it
        final Bitmap kept = ProfileSteps.download(ProfileSteps.shownUser(profile).getCoverUrl());
        assertEquals(60, kept.getWidth());
        assertEquals(Color.BLUE, ProfileSteps.rounded(kept.getPixel(30, 10)));
        assertEquals(profile.getResources().getDimensionPixelSize(R.dimen.profile_cover_height), ProfileSteps.shownBitmap(profile, R.id.cover).getHeight());
    }
}
