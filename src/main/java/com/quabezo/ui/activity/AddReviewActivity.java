/*
 * Hosts AddReviewFragment, handing it the game, the allowed machines and the preselected machine
 * through the "fragmentArgs" extra. The result starts as RESULT_CANCELED, and back presses reach
 * the fragment before the activity.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.quabezo.ui.fragment.usercontent.reviews.AddReviewFragment;

import app.ui.pager.OnBackPressedListener;
import base.BaseLayoutActivity;
import deeplink.Navigator;

/**
 * Writes a review of a game on one of its machines. AddReviewFragment sets the result (RESULT_OK
 * with the saved review) and closes the screen.
 */
public class AddReviewActivity extends BaseLayoutActivity {
    /**
     * Callers match this against the request code in their onActivityResult to find the saved
     * review.
     */
    public static final int REQUEST_CODE = Navigator.nextUniqueId();

    public static void start(Activity activity, Game game, int[] possibleMachines, String machine) {
        Intent intent = new Intent(activity, AddReviewActivity.class)
                .putExtra("fragmentArgs", AddReviewFragment.newArguments(game, possibleMachines, machine));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.add_review_title);
        }

        // After recreation the fragment manager restores the fragment itself; adding another here
        // would stack a second one in the container.
        if (savedInstanceState == null) {
            AddReviewFragment fragment = new AddReviewFragment();
            fragment.setArguments(getIntent().getBundleExtra("fragmentArgs"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
        // Leaving without saving reports a cancel; only the fragment's own setResult turns it into
        // RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A fragment returning true has handled back itself; otherwise the default back closes the
        // screen.
        if (!(fragment instanceof OnBackPressedListener) || !((OnBackPressedListener) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
