package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.ui.fragment.usercontent.profile.EditDescriptionFragment;

import app.ui.pager.OnBackPressedListener;
import base.BaseLayoutActivity;

/**
 * Edits the current user's profile description, given in the "description" extra (null when the
 * profile has none).
 */
public class ProfileEditDescActivity extends BaseLayoutActivity {

    public static void start(Activity activity, String description) {
        activity.startActivity(new Intent(activity, ProfileEditDescActivity.class).putExtra("description", description));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.profile_edit_description_title);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, EditDescriptionFragment.newInstance(getIntent().getStringExtra("description")))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The editor may hold the back press, e.g. to confirm dropping the text.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(fragment instanceof OnBackPressedListener) || !((OnBackPressedListener) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
