/*
 * Hosts the Outbrain content fragment under a non-collapsing toolbar whose title comes from the
 * intent extras. openMe builds the intent through addExtra and createToolbarParams reads the title
 * back. onCreate installs the toolbar as the action bar with an up arrow, and pressing it closes
 * the activity.
 */
package com.gardenor.core.outbrain.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.gardenor.core.coordinator.activities.EasyCoordinatorActivity;
import com.gardenor.core.coordinator.models.EasyToolbarParams;
import com.gardenor.core.outbrain.fragments.EasyOutBrainFragment;

public class EasyOutBrainActivity extends EasyCoordinatorActivity {
    public static final String EASY_URL_KEY = "easy_url_key";
    public static final String EASY_TITLE = "easy_uri_title";

    /**
     * The title is written only when non-empty, so a null or empty title leaves params.title unset
     * rather than blank.
     */
    public static void addExtra(Intent intent, @NonNull String url, String title) {
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(EASY_TITLE, title);
        }
        intent.putExtra(EASY_URL_KEY, url);
    }

    public static void openMe(@NonNull Context context, @NonNull String url, String title) {
        Intent intent = new Intent(context, EasyOutBrainActivity.class);
        addExtra(intent, url, title);
        context.startActivity(intent);
    }

    public void activateHomeAsUp() {
        // The action bar exists only after setSupportActionBar, which onCreate calls just before
        // this.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public EasyToolbarParams createToolbarParams() {
        EasyToolbarParams params = new EasyToolbarParams();
        if (getIntent().hasExtra(EASY_TITLE)) {
            params.title = getIntent().getStringExtra(EASY_TITLE);
        }
        params.isCollapsing = false;
        return params;
    }

    @Override public Fragment getContentFragment() {
        return EasyOutBrainFragment.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(getEasyToolbar());
        activateHomeAsUp();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeAsUpClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onHomeAsUpClicked() {
        // From API 21, finishAfterTransition lets a shared element transition run in reverse
        // before finishing. Older versions fall back to onBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            onBackPressed();
        }
    }

}
