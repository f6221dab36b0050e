/*
 * Starts the recommendation refresh cycle after the device boots, but only when it runs in
 * television mode, by setting an inexact repeating wake-up alarm that starts
 * UpdateRecommendationService about every half hour.
 */
package com.quabezo.ui.tv.recommendation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

public class RecommendationReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        String action = intent.getAction();

        // Any other broadcast action, or a device that is not in TV mode, is ignored.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            scheduleUpdates(context);
        }
    }

    private void scheduleUpdates(Context context) {
        Intent recommendationIntent = new Intent(context, UpdateRecommendationService.class);
        // FLAG_IMMUTABLE is passed only from API 23 (M), where the flag exists.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, recommendationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is at 5 s of elapsed time since boot, so it fires almost at once; an
        // equal PendingIntent on a later call replaces this alarm.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 5000L, AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
    }
}
