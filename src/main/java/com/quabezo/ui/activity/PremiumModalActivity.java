/*
 * Shows the premium offer in a modal and allows at most one instance per process, guarded by the
 * static isOpen flag. startWithArray does not launch while offline or while the flag is set, and
 * passes an optional array resource to PremiumModalFragment through the intent extras. Pages
 * change through FragmentHolder and FragmentRef events with slide animations, a CloseResult ends
 * the screen with its code, and activity results go to the PremiumManager's billing.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.ArrayRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.PremiumInterstitialActivity;
import app.fragment.FragmentHolder;
import app.fragment.FragmentRef;
import app.ui.pager.OnBackPressedListener;

import com.quabezo.R.anim;
import com.quabezo.R.drawable;
import com.quabezo.R.id;
import com.quabezo.R.layout;
import com.quabezo.R.string;
import com.quabezo.ui.fragment.modal.premium.PremiumModalFragment;
import com.quabezo.util.premium.PremiumManager;

import deeplink.Navigator;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

public class PremiumModalActivity extends PremiumInterstitialActivity {
    public static final int REQUEST_CODE = Navigator.nextUniqueId();
    /**
     * Shared by all instances. The first onCreate sets it, and only the instance that set it
     * clears it.
     */
    private static AtomicBoolean isOpen = new AtomicBoolean(false);
    /**
     * True only for the instance whose getAndSet saw false, so a duplicate that finishes at once
     * cannot clear the flag held by the open one.
     */
    private boolean ownsOpenFlag = false;

    private void closeActivity() {
        this.finish();
    }

    public static void start(Activity activity) {
        startWithArray(activity, null);
    }

    public static void startWithArray(Activity activity, @ArrayRes Integer startingArray) {
        // When offline, a short toast is shown and nothing starts; when a modal is already open,
        // the call does nothing.
        if (PremiumManager.getInstance(activity).isOffline()) {
            Toast.makeText(activity, string.feature_network_error, Toast.LENGTH_SHORT).show();
        } else if (!isOpen.get()) {
            Intent intent = new Intent(activity, PremiumModalActivity.class);
            if (startingArray != null) {
                intent.putExtra("startingArray", startingArray);
            }

            // Enter animation move_up with exit 0 leaves the caller in place; the result comes
            // back under REQUEST_CODE.
            ActivityOptions options = ActivityOptions.makeCustomAnimation(activity, anim.move_up, 0);
            activity.startActivityForResult(intent, REQUEST_CODE, options.toBundle());
        }
    }

    @Subscribe
    public final void close(ModalActivity.CloseResult closeResult) {
        this.setResult(closeResult.getResultCode());
        this.closeActivity();
    }

    @Subscribe
    public final void goToPage(FragmentHolder fragmentResult) {
        if (fragmentResult.getFragment() != null) {
            FragmentTransaction changes = this.getSupportFragmentManager().beginTransaction();
            // The new page slides in from the right over a page that holds still, and on back it
            // slides out to the right while the page below holds.
            changes.setCustomAnimations(anim.slide_in_right, anim.hold, anim.hold, anim.slide_out_right)
                   .replace(id.container, fragmentResult.getFragment(), "modalFragment")
                   .addToBackStack(null)
                   .commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PremiumManager manager = PremiumManager.getInstance(this);
        manager.getBilling().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("modalFragment");
        // Same order of checks as ModalActivity, but closing from the first page keeps the last
        // result set, which is RESULT_CANCELED unless a close changed it.
        if (!(fragment instanceof OnBackPressedListener) || !((OnBackPressedListener)fragment).onBackPressed()) {
            if (!this.getSupportFragmentManager().popBackStackImmediate()) {
                this.closeActivity();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Only one premium modal may be open at a time
        if (isOpen.getAndSet(true)) {
            this.finish();
        } else {
            this.ownsOpenFlag = true;
        }

        this.setContentView(layout.activity_modal);
        Toolbar toolbar = this.findViewById(id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable.icon_generic_cross);
        }

        if (savedInstanceState == null) {
            PremiumModalFragment fragment = new PremiumModalFragment();
            // All intent extras, including startingArray when given, become the fragment's
            // arguments.
            fragment.setArguments(this.getIntent().getExtras());
            FragmentTransaction changes = this.getSupportFragmentManager().beginTransaction();
            changes.add(id.container, fragment, "modalFragment")
                   .commit();
        }

        this.setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        if (this.ownsOpenFlag) {
            // Cleared before super.onDestroy, after which startWithArray can open a new modal.
            isOpen.set(false);
        }
        super.onDestroy();
    }

    @Subscribe
    public final void replacePage(FragmentRef fragmentResult) {
        if (fragmentResult.getFragment() != null) {
            // Starts true only so the loop is entered; each pass pops one entry at once until
            // popBackStackImmediate returns false. With two entries the calls return true, true,
            // then false, which ends the loop.
            boolean popped = true;

            // Empty the whole back stack before showing the new page
            for(FragmentManager fm = this.getSupportFragmentManager(); popped; popped = fm.popBackStackImmediate()) {
            }

            // Without addToBackStack the new page becomes the root, so back from it closes the
            // modal.
            FragmentTransaction changes = this.getSupportFragmentManager().beginTransaction();
            changes.setCustomAnimations(anim.slide_in_right, anim.hold, anim.hold, anim.slide_out_right)
                   .replace(id.container, fragmentResult.getFragment(), "modalFragment")
                   .commit();
        }

    }
}
