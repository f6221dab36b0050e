/*
 * TV home screen whose layout holds the main fragment; the search key opens the SearchActivity of
 * this same package.
 */
package com.quabezo.ui.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quabezo.R;

/**
 * The TV home: hosts {@link com.quabezo.ui.tv.fragment.MainFragment} and its rows of videos.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tv);
    }

    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, SearchActivity.class));
        // Returning true reports the search request as handled.
        return true;
    }
}
