package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.quabezo.R;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.SuccessEvent;
import com.quabezo.ui.fragment.headless.ChangeUserImageFragment;
import com.quabezo.ui.fragment.helper.ResultPropagator;
import com.quabezo.ui.fragment.profile.MyProfileFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import base.BaseLayoutActivity;

/**
 * Shows the profile of the user in the "user" extra (the current user's own profile when it is
 * them) with MyProfileFragment, under a header with the user's cover and avatar; on their own
 * profile, a tap on either lets them change it (ChangeUserImageFragment).
 */
public class ProfileActivity extends BaseLayoutActivity {
    private User user;
    private final ResultPropagator resultPropagator = new ResultPropagator();

    public static Intent createIntent(Context context, User user) {
        return new Intent(context, ProfileActivity.class).putExtra("user", user);
    }

    public static void start(Activity activity, User user) {
        activity.startActivity(createIntent(activity, user));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra("user");
        showTitle();
        showHeader();

        if (savedInstanceState == null) {
            showProfile();
        }
    }

    /**
     * A modal's result (the machine selection) reaches the profile's fragment once it is back on
     * screen, as ActivityResultEvent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultPropagator.setResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resultPropagator.dispatch();
    }

    private void showTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(user != null && user.getAlias() != null ? user.getAlias() : getString(R.string.title_profile));
        }
    }

    private void showHeader() {
        final ImageView cover = findViewById(R.id.cover);
        final ImageView avatar = findViewById(R.id.avatar);
        User.loadCoverUrl(this, user, cover, false, getResources().getDisplayMetrics().widthPixels,
                getResources().getDimensionPixelSize(R.dimen.profile_cover_height));
        User.loadAvatarUrl(this, user, avatar, getResources().getDimensionPixelSize(R.dimen.profile_avatar_size), 0, false, null);
        if (user != null && user.isMe()) {
            avatar.setOnClickListener(v -> ChangeUserImageFragment.showAvatarSelector(getSupportFragmentManager()));
            cover.setOnClickListener(v -> ChangeUserImageFragment.showCoverSelector(getSupportFragmentManager()));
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
            showHeader();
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
