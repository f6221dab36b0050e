package com.quabezo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IdRes;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.user.User;
import com.quabezo.ui.fragment.profile.ProfilePagerFragment;

import base.BaseLayoutActivity;
import session.SessionManager;

/**
 * The current user's games or forums (menu entries my_games and my_forums): a ProfilePagerFragment
 * with one tab per title, under the given title. "menuEntry" is the drawer entry that opened it.
 */
public class ProfilePagerActivity extends BaseLayoutActivity {

    public static Intent createIntent(Context context, String title, String[] pageTitles, @IdRes int menuItemId, JVBean menuEntry) {
        return new Intent(context, ProfilePagerActivity.class)
                .putExtra("title", title)
                .putExtra("pageTitles", pageTitles)
                .putExtra("menuItemId", menuItemId)
                .putExtra("menuEntry", menuEntry);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        if (savedInstanceState == null) {
            User user = SessionManager.getInstance().getSession().getUser();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ProfilePagerFragment.newInstance(user,
                            getIntent().getStringArrayExtra("pageTitles"),
                            getIntent().getIntExtra("menuItemId", 0)))
                    .commit();
        }
    }
}
