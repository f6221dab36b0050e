/*
 * Turns the app's own widget refresh broadcast into a standard APPWIDGET_UPDATE broadcast aimed at
 * WidgetProvider. requestUpdate targets every placed widget. requestTypeUpdate adds a type extra
 * so that only widgets whose stored WidgetPrefs type matches are refreshed.
 */
package com.quabezo.ui.appwidget;

import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.primitives.Ints;
import com.gardenor.util.collection.IterUtil;

public class UpdateWidgetReceiver extends BroadcastReceiver {

    public static void requestUpdate(Context context) {
        context.sendBroadcast(new Intent(context, UpdateWidgetReceiver.class)
            .setAction("com.quabezo.updateWidget")
        );
    }

    public static void requestTypeUpdate(Context context, final int type) {
        context.sendBroadcast(new Intent(context, UpdateWidgetReceiver.class)
            .setAction("com.quabezo.updateWidget")
            .putExtra("type", type)
        );
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("com.quabezo.updateWidget".equals(intent.getAction())) {
            if (((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                return;

            final AppWidgetManager wm = AppWidgetManager.getInstance(context);
            final ComponentName cn = new ComponentName(context, WidgetProvider.class);
            int[] ids = wm.getAppWidgetIds(cn);
            // Filtering happens only when a type extra is present. The key check matters because
            // getIntExtra would otherwise default to 0 and limit the refresh to type 0 widgets.
            if (!IterUtil.isEmpty(ids)
                && intent.getExtras() != null
                && intent.getExtras().containsKey("type")) {
                final int type = intent.getIntExtra("type", 0);
                ids = Ints.toArray(Collections2.filter(Ints.asList(ids), new Predicate<Integer>() {
                    @Override
                    public boolean apply(Integer input) {
                        return input != null && WidgetPrefs.getType(context, input) == type;
                    }
                }));
            }

            // No broadcast is sent when no widget is placed or none matches the type. Otherwise
            // WidgetProvider.onUpdate runs for just these ids.
            if(!IterUtil.isEmpty(ids)) {
                context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(cn)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                );
            }
        }
    }
}
