/*
 * Opens user profiles from a path id wrapped in a User. getIntent puts it in a ProfileActivity
 * intent under "user", while open hands it to Navigator.openProfile, always returns true, and
 * posts a click tag when an origin is given.
 */
package com.quabezo.ui.helper.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quabezo.models.api.user.User;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.activity.ProfileActivity;

import java.util.Map;

import deeplink.Navigator;

public class ProfilePathHelper extends DefaultOpenPathHelper {
    public ProfilePathHelper() {
        super(-1, -1, true);
    }

    @Override
    public Intent getIntent(Context context, int id, Map<String, String> params) {
        return new Intent(context, ProfileActivity.class).putExtra("user", new User(id));
    }

    @Override
    public boolean open(Activity activity, int id, Map<String, String> params, String origin) {
        Navigator.openProfile(activity, new User(id));
        if (origin != null) {
            new TagEvent(origin.toLowerCase(), "clic", "webview_link").post();
        }
        return true;
    }
}
