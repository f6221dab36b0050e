/*
 * Opens a forum topic from a "code" param of the form "fgId|subFgId" plus an optional "page"
 * param; the numeric id argument is ignored. needsCode is false, so the inherited no-id getIntent
 * also reaches this method, passing -1.
 */
package com.quabezo.ui.helper.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.activity.ForumActivity;

import java.util.Map;

public class TopicPathHelper extends DefaultOpenPathHelper {
    public TopicPathHelper() {
        super(-1, -1, false);
    }

    @Override
    public Intent getIntent(Context context, int id, Map<String, String> params) {
        // params must not be null here; an absent or empty code returns null.
        String code = params.get("code");
        if (!TextUtils.isEmpty(code)) {
            String[] codeParts = code.split("\\|");
            Integer fgId = null, subFgId = null, page = null;
            // Parts after the second are ignored, so "12|34|x" gives 12 and 34. If either of the
            // first two parts fails to parse, at least subFgId stays null and no intent is built.
            if (codeParts.length >= 2) {
                try {
                    fgId = Integer.valueOf(codeParts[0]);
                    subFgId = Integer.valueOf(codeParts[1]);
                } catch (NumberFormatException ignore) {
                }
            }

            try {
                // A bad page value leaves page null, and the topic still opens.
                if (params.get("page") != null)
                    page = Integer.valueOf(params.get("page"));
            } catch (NumberFormatException ignore) {
            }

            if ((fgId != null) && (subFgId != null)) {
                return ForumActivity.createIntent(context, fgId, subFgId, page);
            }
        }
        return null;
    }

    @Override
    public boolean open(Activity activity, int id, Map<String, String> params, String origin) {
        Intent intent = getIntent(activity, id, params);
        // A null intent means the code was missing or malformed, so nothing is started and false
        // is returned.
        if (intent == null) {
            return false;
        } else {
            activity.startActivity(intent);
            if (origin != null) {
                new TagEvent(origin.toLowerCase(), "clic", "webview_link").post();
            }
            return true;
        }
    }
}
