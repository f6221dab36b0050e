/*
 * Handles OPEN_BEAN broadcasts by opening the bean carried in the "bean" extra. Videos (category
 * 13) open in the video player and every other bean opens in BlockActivity. The target is launched
 * on top of its declared parent activities, so the back button leads into the app. Broadcasts with
 * another action or with no bean are ignored.
 */
package com.quabezo.util.premium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.videos.Video;
import com.quabezo.ui.activity.BlockActivity;
import com.quabezo.ui.activity.VideoPlayerActivity;

public class PremiumOpenBeanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final android.content.Intent intent) {
        if ("com.quabezo.premium.OPEN_BEAN".equals(intent.getAction())) {
            final JVBean bean = intent.getParcelableExtra("bean");

            if (bean != null) {
                final android.content.Intent targetIntent;
                // Category 13: video
                if (bean.getCategory() == 13) {
                    // The cast relies on every category-13 bean being a Video.
                    targetIntent = VideoPlayerActivity.createIntent(context, (Video) bean, null);
                } else {
                    targetIntent = new Intent(context, BlockActivity.class).putExtra("bean", bean);
                }

                final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                taskStackBuilder.addNextIntentWithParentStack(targetIntent);
                final Intent[] intentArray = taskStackBuilder.getIntents();

                context.startActivities(intentArray);
            }
        }
    }
}
