/*
 * Shows the user reviews for one game on one machine, below a toolbar with an up arrow. The "bean"
 * Game and "machine" string extras are handed to the reviews fragment.
 */
package com.quabezo.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.base.PremiumInterstitialActivity;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.quabezo.ui.fragment.headless.CustomTabsHelperFragment;
import com.quabezo.ui.fragment.usercontent.reviews.MachineSpecificUsersReviewsFragment;

public class UsersReviewsActivity extends PremiumInterstitialActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_content);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.reviews_users_title);

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing one, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            final MachineSpecificUsersReviewsFragment fragment = MachineSpecificUsersReviewsFragment.newInstance((Game) getIntent().getParcelableExtra("bean"), getIntent().getStringExtra("machine"));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }

        // Runs on every creation, recreations included, unlike the fragment add above.
        CustomTabsHelperFragment.attachTo(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes, which returns to whichever screen started this one rather
        // than to a fixed parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
