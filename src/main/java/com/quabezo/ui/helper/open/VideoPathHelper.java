/*
 * Opens video links in two forms. A "code" param with an id is opened through the parent's bean
 * info with category 13; a "link" param is opened as a URL through Navigator. getBeanInfo returns
 * null whenever "link" is present, so the parent's open refuses such params.
 * getIntentForClassicUri writes the parsed code into params before calling getIntent, which builds
 * a VideoPlayerActivity intent only when a code is present.
 */
package com.quabezo.ui.helper.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Size;

import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.activity.VideoPlayerActivity;

import java.util.List;
import java.util.Map;

import deeplink.Navigator;

public class VideoPathHelper extends DefaultOpenPathHelper {
    public VideoPathHelper() {
        super(13, -1, false);
    }

    @Override
    public JVBean.BeanInfo getBeanInfo(int id, Map<String, String> params) {
        return params.containsKey("link") ? null : super.getBeanInfo(id, params);
    }

    @Override
    public Intent getIntent(Context context, int id, Map<String, String> params) {
        if (params.containsKey("code")) {
            // The bean is created empty from the id and category 13; a null from createEmptyBean
            // gives a null intent.
            Video bean = (Video) JVBean.createEmptyBean(new JVBean.BeanInfo(id, 13, -1));
            return (bean == null) ? null : VideoPlayerActivity.createIntent(context, bean, null);
        } else {
            return null;
        }
    }

    @Override
    public Intent getIntentForClassicUri(Context context, @Size(min = 2) List<String> pathParts, Map<String, String> params) {
        // At least three segments are needed. The second segment is tried first, and the third
        // only if the second is not a number, so [videos, name, 5678] gives 5678.
        if ((pathParts != null) && (pathParts.size() >= 3)) {
            try {
                String code = pathParts.get(1);
                int startId = Integer.parseInt(code);
                // params is changed in place, so the caller's map must accept put and will hold
                // the code afterwards.
                params.put("code", code);
                return getIntent(context, startId, params);
            } catch (NumberFormatException ignored) {
            }

            try {
                int startId = Integer.parseInt(pathParts.get(2));
                // L'id de la vidéo et son code sont identiques
                params.put("code", pathParts.get(2));
                return getIntent(context, startId, params);
            } catch (NumberFormatException ignored) {
            }
        }

        return null;
    }

    @Override
    public boolean isOldId(List<String> pathParts) {
        if (pathParts != null) {
            // Five segments check the fourth, four segments check the third, and any other length
            // is never old. For example, [a, b, 123, c] is old but [a, b, c, 12345, d] is not.
            return ((pathParts.size() == 5) && (pathParts.get(3).length() <= 4)) ||
                    ((pathParts.size() == 4) && (pathParts.get(2).length() <= 4));
        }
        return false;
    }

    @Override
    public boolean open(Activity activity, int id, Map<String, String> params, String origin) {
        // A code with a negative id skips this branch and falls to the link check or returns
        // false.
        if (params.containsKey("code") && (id >= 0)) {
            if (origin != null) {
                // Video clicks use the webview_video label before navigating; on this branch the
                // parent's open also posts its webview_link tag.
                new TagEvent(origin.toLowerCase(), "clic", "webview_video").post();
            }
            return super.open(activity, id, params, origin);
        } else if (params.containsKey("link")) {
            if (origin != null) {
                new TagEvent(origin.toLowerCase(), "clic", "webview_video").post();
            }
            Navigator.openVideoUrl(activity, params.get("link"), origin);
            return true;
        } else {
            return false;
        }
    }
}
