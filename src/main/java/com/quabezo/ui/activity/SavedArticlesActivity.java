/*
 * Screen that lists the contents saved for offline reading: it titles the action bar and, on first
 * creation only, adds an OfflineContentFragment to the container.
 */
package com.quabezo.ui.activity;

import android.os.Bundle;

import com.quabezo.R;
import com.quabezo.ui.fragment.premium.OfflineContentFragment;

import base.BaseLayoutActivity;

/**
 * The contents saved for offline reading (menu "bookmarks"), listed by OfflineContentFragment.
 */
public class SavedArticlesActivity extends BaseLayoutActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.saved_articles_title);
        }

        // Skipped when restoring, since the fragment manager brings back the fragment it already
        // holds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new OfflineContentFragment())
                    .commit();
        }
    }
}
