/*
 * Opens forums by id through ForumActivity instead of the parent's bean info path. The inherited
 * getIntentForClassicUri therefore feeds its parsed id straight into ForumActivity.createIntent.
 */
package com.quabezo.ui.helper.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.activity.ForumActivity;

import java.util.Map;

public class ForumPathHelper extends DefaultOpenPathHelper {
    public ForumPathHelper() {
        super(-1, -1, true);
    }

    @Override
    public Intent getIntent(Context context, int id, Map<String, String> params) {
        return ForumActivity.createIntent(context, id);
    }

    @Override
    public boolean open(Activity activity, int id, Map<String, String> params, String origin) {
        // Returns true in every case once the activity is started; the tag follows only when an
        // origin is given.
        activity.startActivity(getIntent(activity, id, params));
        if (origin != null) {
            new TagEvent(origin.toLowerCase(), "clic", "webview_link").post();
        }
        return true;
    }
}
