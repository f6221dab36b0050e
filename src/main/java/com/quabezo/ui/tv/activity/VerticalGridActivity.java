/*
 * Shows a TV vertical grid screen from its layout; a search key press opens SearchActivity and is
 * reported as handled.
 */
package com.quabezo.ui.tv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.events.api.JVActionEvent;

public class VerticalGridActivity extends Activity {

    /**
     * Builds the launch intent. The type argument goes under the "category" key and the analytics
     * screen name under "gaScreen", so whatever reads these extras must use those keys.
     */
    public static Intent createIntent(Context context, @NonNull JVActionEvent actionEvent, int type, @NonNull String title, String pageGoogleAnalyticsName) {
        return new Intent(context, VerticalGridActivity.class)
                .putExtra("actionEvent", actionEvent)
                .putExtra("category", type)
                .putExtra("title", title)
                .putExtra("gaScreen", pageGoogleAnalyticsName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
    }

    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, SearchActivity.class));
        return true;
    }
}
