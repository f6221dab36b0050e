package com.quabezo.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quabezo.R;

import base.BaseLayoutActivity;

/**
 * Shows a game's reviews with the reviews fragment named by class in "fragmentClass". The
 * intent's extras ("bean", "machine", "possibleMachines") become its arguments.
 */
public class ReviewsActivity extends BaseLayoutActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.reviews_title);
        }

        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra("fragmentClass"));
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
