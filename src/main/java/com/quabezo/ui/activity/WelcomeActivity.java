/*
 * First-launch flow that stacks the welcome, login and sign-up pages in one container and then
 * hands off to the next screen. Page changes arrive as bus events: goToPage pushes a page and
 * replacePage swaps the top one. The activity is registered on the bus only between onStart and
 * onStop. A LoginDoneEvent clears the first-launch flag and asks NotificationsPermissionsUtil for
 * the destination. onNextDestinationComputed takes a NextDestinationEvent on the main thread,
 * starts either the given intent or MainActivity with the destination's arguments, then finishes.
 */
package com.quabezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.BaseRealmActivity;
import app.fragment.FragmentHolder;
import app.fragment.FragmentRef;
import app.onboarding.NextDestinationEvent;
import app.onboarding.NotificationsPermissionsUtil;
import app.util.PreferencesManager;

import com.quabezo.R;
import com.quabezo.ui.fragment.modal.LoginModalFragment;
import com.quabezo.ui.fragment.welcome.WelcomeFragment;
import com.gardenor.core.splashscreen.EasySplashscreenDestination;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The first launch: the welcome page, then login or account creation in the same container. Once
 * the user is logged in or skips, the first launch is over and the next screen is the home (or
 * the notification onboarding first).
 */
public class WelcomeActivity extends BaseRealmActivity {

    /**
     * Every page goes on the back stack, so Back returns through the pages already seen.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Only on first creation; a restored activity already holds its fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WelcomeFragment())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so plain events posted while the activity is stopped are
        // not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public final void goToNext(LoginModalFragment.LoginDoneEvent event) {
        // Written before the destination is computed, so the flag is already false for whatever
        // that computation and the next screen read.
        PreferencesManager.getInstance(this).putBoolean("FIRST_LAUNCH", false);
        NotificationsPermissionsUtil.computeDestinationAfterWelcome(this, new Bundle());
    }

    /**
     * MAIN mode delivers on the UI thread whatever thread posted the event, as startActivity and
     * finish require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onNextDestinationComputed(NextDestinationEvent event) {
        final EasySplashscreenDestination destination = event.getDestination();
        if (destination instanceof EasySplashscreenDestination.Activity) {
            startActivity(((EasySplashscreenDestination.Activity) destination).getIntent());
        } else if (destination instanceof EasySplashscreenDestination.Home) {
            startActivity(new Intent(this, MainActivity.class)
                    .putExtras(((EasySplashscreenDestination.Home) destination).getArgs()));
        }
        // Finished in every case, even for a destination of neither kind, where no screen is
        // started.
        finish();
    }

    @Subscribe
    public final void goToPage(FragmentHolder fragmentHolder) {
        if (fragmentHolder.getFragment() != null) {
            showFragment(fragmentHolder.getFragment());
        }
    }

    @Subscribe
    public final void replacePage(FragmentRef fragmentRef) {
        // The current page is popped first, so the back stack keeps its depth.
        if (fragmentRef.getFragment() != null) {
            getSupportFragmentManager().popBackStack();
            showFragment(fragmentRef.getFragment());
        }
    }
}
