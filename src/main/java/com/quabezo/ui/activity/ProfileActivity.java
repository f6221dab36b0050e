package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quabezo.R;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.SuccessEvent;
import com.quabezo.ui.fragment.headless.ChangeUserImageFragment;
import com.quabezo.ui.fragment.profile.MyProfileFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import base.BaseLayoutActivity;

/**
 * Shows the profile of the user in the "user" extra (the current user's own profile when it is
 * them) with MyProfileFragment.
 */
public class ProfileActivity extends BaseLayoutActivity {
    private User user;

    public static Intent createIntent(Context context, User user) {
        return new Intent(context, ProfileActivity.class).putExtra("user", user);
    }

    public static void start(Activity activity, User user) {
        activity.startActivity(createIntent(activity, user));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra("user");
        showTitle();

        if (savedInstanceState == null) {
            showProfile();
        }
    }

    private void showTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(user != null && user.getAlias() != null ? user.getAlias() : getString(R.string.title_profile));
        }
    }

    private void showProfile() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MyProfileFragment.newInstance(user))
                .commit();
    }

    /**
     * A new avatar or cover of the shown user: the profile is shown again with it.
     */
    @Subscribe
    public final void onUploadDone(ChangeUserImageFragment.ImageUploadDoneEvent event) {
        if (event.getUser() != null && user != null && event.getUser().getId() == user.getId()) {
            user = event.getUser();
            showProfile();
        }
    }

    /**
     * A user loaded for this screen (opened from a link with only an id) gives its name to the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onUserLoaded(SuccessEvent<?> event) {
        if (event.getResult() instanceof User && user != null && ((User) event.getResult()).getId() == user.getId()) {
            user = (User) event.getResult();
            showTitle();
        }
    }
}
