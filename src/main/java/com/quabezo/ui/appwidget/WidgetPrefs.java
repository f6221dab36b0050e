/*
 * Stores each widget's chosen type in the private widget SharedPreferences file under type__ plus
 * the id, so widget 12 uses type__12. An unset type reads as 0, and writes go through apply.
 */
package com.quabezo.ui.appwidget;

import android.content.Context;
import android.content.SharedPreferences;

public final class WidgetPrefs {

    public static int getType(Context context, int appWidgetId) {
        return getPrefs(context).getInt("type__" + appWidgetId, 0);
    }

    public static void setType(Context context, int appWidgetId, int type) {
        getPrefs(context).edit().putInt("type__" + appWidgetId, type).apply();
    }

    public static void clearType(Context context, int appWidgetId) {
        getPrefs(context).edit().remove("type__" + appWidgetId).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("widget", Context.MODE_PRIVATE);
    }
}
