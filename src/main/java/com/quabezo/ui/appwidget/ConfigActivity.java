/*
 * Runs as the widget configuration screen and closes at once unless the launching intent carries
 * an app widget id. It offers two choices, which store widget type 0 or 1 in WidgetPrefs. It then
 * draws the widget through WidgetProvider.updateWidget with a forced load, returns RESULT_OK with
 * the same id so the host keeps the widget, and finishes.
 */
package com.quabezo.ui.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.ui.activity.BaseSettingsActivity;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

public class ConfigActivity extends BaseSettingsActivity {

    @Override
    protected String getAnalyticsScreen() {
        return "widget";
    }

    @Override
    protected int getTitleRes() {
        return R.string.widget_config_title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config_widget;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checking for the key itself means the INVALID_APPWIDGET_ID default below is never used
        // as a real id.
        if(getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            finish();
            return;
        }

        final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        addTitle(getString(R.string.widget_data));

        addSimpleText(getString(R.string.headlines), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWidget(0, appWidgetId);
                TagManager.ga().event(Category.CRM, "Widget").label("Headlines").tag();
            }
        }, false);
        addSimpleText(getString(R.string.news), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWidget(1, appWidgetId);
                TagManager.ga().event(Category.CRM, "Widget").label("Newsfeed").tag();
            }
        }, true);
    }

    private void addWidget(int type, int appWidgetId) {
        // The type must be stored first, because updateWidget reads it back to pick the title and
        // the list contents.
        WidgetPrefs.setType(this, appWidgetId, type);
        AppWidgetManager wm = AppWidgetManager.getInstance(this);
        WidgetProvider.updateWidget(this, wm, appWidgetId, true);
        // With the stamp set, an onUpdate within the next minute only reloads the list instead of
        // queuing a second data load.
        WidgetProvider.lastUpdateTime = System.currentTimeMillis();

        setResult(RESULT_OK, new Intent()
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        );
        TagManager.ga().event(Category.CRM, "Widget").label("Added_widget").tag();
        finish();
    }

}
