/*
 * Hosts one fragment page at a time in a modal screen, starting with the fragment class and
 * arguments named in the launching intent, and changes pages through EventBus events: a
 * FragmentHolder pushes a page, a FragmentRef swaps the top page, and a CloseResult ends the
 * screen with a result code and optional extras. Every page it shows is kept under the tag
 * "modalFragment", so a back press can be offered to the visible page first. Results from
 * activities started here go to a ResultPropagator, whose dispatch runs in both onStart and
 * onResume.
 */
package com.quabezo.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.PremiumInterstitialActivity;
import app.fragment.FragmentHolder;
import app.fragment.FragmentRef;
import app.ui.pager.OnBackPressedListener;

import com.quabezo.R.drawable;
import com.quabezo.R.id;
import com.quabezo.R.layout;
import com.quabezo.ui.fragment.headless.CustomTabsHelperFragment;
import com.quabezo.ui.fragment.helper.ResultPropagator;

import org.greenrobot.eventbus.Subscribe;

public class ModalActivity extends PremiumInterstitialActivity {
    private Toolbar toolbar;
    /**
     * Created in onCreate. onActivityResult passes results to it and onStart and onResume call
     * dispatch, so it must exist before any of those run.
     */
    private ResultPropagator resultPropagator;

    private void closeActivity() {
        this.finish();
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction changes = this.getSupportFragmentManager().beginTransaction();
        // The shared tag lets onBackPressed find whichever page is on top. The back-stack entry
        // means back returns to the page that was replaced.
        changes.replace(id.container, fragment, "modalFragment")
               .addToBackStack(null)
               .commit();
    }

    @Subscribe
    public final void close(CloseResult closeResult) {
        Intent resultIntent = null;
        // With no extras the result carries a null Intent; otherwise the bundle's entries are
        // added to a fresh Intent as its extras.
        if (closeResult.resultData != null) {
            resultIntent = new Intent();
            resultIntent.putExtras(closeResult.resultData);
        }

        this.setResult(closeResult.resultCode, resultIntent);
        this.closeActivity();
    }

    @Subscribe
    public final void goToPage(FragmentHolder fragmentResult) {
        if (fragmentResult.getFragment() != null) {
            this.showFragment(fragmentResult.getFragment());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.resultPropagator.setResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("modalFragment");
        // The visible page is asked first. The back stack is popped only when that page is not an
        // OnBackPressedListener or returns false, and the screen closes as cancelled only when
        // there was nothing to pop. For example, on the first page with a plain fragment,
        // popBackStackImmediate returns false and the activity finishes with RESULT_CANCELED.
        if (!(fragment instanceof OnBackPressedListener) || !((OnBackPressedListener)fragment).onBackPressed()) {
            if (!this.getSupportFragmentManager().popBackStackImmediate()) {
                this.setResult(RESULT_CANCELED);
                this.closeActivity();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced on every release except Android O (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.resultPropagator = new ResultPropagator();
        this.setContentView(layout.activity_modal);
        this.toolbar = this.findViewById(id.toolbar);
        this.setSupportActionBar(this.toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable.icon_generic_cross);
        }

        String fragmentClassName = this.getIntent().getStringExtra("fragmentClass");
        Bundle fragmentArgs = this.getIntent().getParcelableExtra("fragmentArgs");
        // Skipped on recreation because the fragment manager restores the existing page itself;
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, fragmentClassName, fragmentArgs);
            FragmentTransaction changes = this.getSupportFragmentManager().beginTransaction();
            changes.add(id.container, fragment, "modalFragment")
                   .commit();
        }

        // Default result, so leaving without an explicit close reports RESULT_CANCELED.
        this.setResult(RESULT_CANCELED);
        CustomTabsHelperFragment.attachTo(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.setResult(RESULT_CANCELED);
            this.closeActivity();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resultPropagator.dispatch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.resultPropagator.dispatch();
    }

    @Subscribe
    public final void replacePage(FragmentRef fragmentResult) {
        if (fragmentResult.getFragment() != null) {
            // popBackStack only queues the pop, and the replace committed next runs after it, so
            // the top page is swapped without the back stack growing. With an empty back stack
            // nothing is popped and the new page is pushed, adding one entry.
            this.getSupportFragmentManager().popBackStack();
            this.showFragment(fragmentResult.getFragment());
        }

    }

    /**
     * Carries a result code and optional extras for close, which reads the fields directly. The
     * one-argument form leaves resultData null, so close returns a null Intent.
     */
    public static class CloseResult {
        private int resultCode;
        private Bundle resultData;

        public CloseResult(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public CloseResult(int resultCode) {
            this(resultCode, null);
        }

        public int getResultCode() { return this.resultCode; }
    }
}
