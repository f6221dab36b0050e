package com.quabezo.ui.fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.models.api.user.User;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.ProfileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import host.Launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Steps the profile edit job tests share: the user's own profile, a picture picked from the gallery, what the header shows. */
final class ProfileSteps {

    private ProfileSteps() {
    }

    /** Demo's own profile, opened from the home screen's drawer once logged in. */
    static Activity myProfile(Launcher launcher) {
        final Activity home = UserSteps.home(launcher);
        UserSteps.logIn(launcher, "Demo", "demo1234");
        return myProfile(launcher, home);
    }

    /** The user's own profile, opened from the home screen's drawer. */
    static Activity myProfile(Launcher launcher, Activity home) {
        final Activity profile = UserSteps.openDrawerEntry(launcher, home, R.id.my_profile);
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(profile).contains(profile.getString(R.string.title_profile_my_machines)));
        assertTrue("profile: " + profile, profile instanceof ProfileActivity);
        return profile;
    }

    /** A tap on the header's picture, the gallery chosen, and the picture the system's picker gives back. */
    static void pickFromGallery(Launcher launcher, Activity profile, int picture, Uri picked) {
        openGallery(launcher, profile, picture);
        launcher.returnResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*"), Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A tap on the header's picture and the gallery chosen: the system's picker shows. */
    static void openGallery(Launcher launcher, Activity profile, int picture) {
        profile.findViewById(picture).performClick();
        launcher.settle();
        final Fragment task = ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("ChangeUserImageFragment");
        assertNotNull(task);
        final ListView choices = ((AlertDialog) ((DialogFragment) task.getChildFragmentManager().getFragments().get(0)).getDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        launcher.settle();
    }

    /** A small picture of one colour, written where the gallery would hand it over from. */
    static Uri image(Context context, int colour, int width, int height) throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        final File file = new File(context.getCacheDir(), "picked-" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The user the profile screen shows. */
    static User shownUser(Activity profile) {
        try {
            final Field field = ProfileActivity.class.getDeclaredField("user");
            field.setAccessible(true);
            return (User) field.get(profile);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The picture the header shows, once loaded from an address (the default ones are drawables of
     * shapes); null before. Its pixels can't be read here: Robolectric's graphics draw nothing
     * through a scaling matrix, as the image loader's resize does.
     */
    static Bitmap shownBitmap(Activity profile, int picture) {
        final Drawable drawable = ((ImageView) profile.findViewById(picture)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** A colour rounded to full channels, as JPEG leaves a plain colour only nearly so. */
    static int rounded(int colour) {
        return Color.rgb(Math.round(Color.red(colour) / 255f) * 255, Math.round(Color.green(colour) / 255f) * 255,
                Math.round(Color.blue(colour) / 255f) * 255);
    }

    /** The picture at an address the server gave. */
    static Bitmap download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The edit button of the profile section with this title. */
    static View titleButton(Activity profile, int title) {
        final ViewGroup[] found = new ViewGroup[1];
        find(profile.getWindow().getDecorView(), profile.getString(title), found);
        return found[0].findViewById(R.id.more);
    }

    private static void find(View view, String text, ViewGroup[] found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found[0] = (ViewGroup) view.getParent();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
