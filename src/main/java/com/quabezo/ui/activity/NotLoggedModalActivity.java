/*
 * Shows a not-logged-in prompt page whose message comes from the launching intent. When a
 * LoginDoneEvent arrives over EventBus, it picks what follows the login from extras set by the
 * static start methods: return RESULT_OK, notify a ResultReceiver, or start a follow-up intent
 * with or without passing back that intent's result. Page changes work as in ModalActivity through
 * FragmentHolder and FragmentRef events, and any other CloseResult ends the screen with its code.
 * The result stays RESULT_CANCELED from onCreate until one of these paths replaces it.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.MenuItem;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.base.PremiumInterstitialActivity;
import app.fragment.FragmentHolder;
import app.fragment.FragmentRef;

import com.quabezo.R.drawable;
import com.quabezo.R.id;
import com.quabezo.R.layout;
import com.quabezo.R.string;
import com.quabezo.ui.fragment.modal.LoginModalFragment;
import com.quabezo.ui.fragment.modal.NotLoggedModalFragment;

import deeplink.Navigator;

import org.greenrobot.eventbus.Subscribe;

public class NotLoggedModalActivity extends PremiumInterstitialActivity {
    /**
     * Request code used by start, so callers can match this prompt's result in their own
     * onActivityResult. Both codes are taken from Navigator.nextUniqueId when the class loads.
     */
    public static final int LOGIN_REQUEST_CODE = Navigator.nextUniqueId();
    private static final int NEXT_INTENT_REQUEST_CODE = Navigator.nextUniqueId();
    private Toolbar toolbar;
    /**
     * nextIntent, resultReceiver and waitForResult are read from the extras in onCreate and are
     * consulted only by onLoginDone.
     */
    private Intent nextIntent;
    private ResultReceiver resultReceiver;
    private boolean waitForResult;

    private void closeActivity() {
        this.finish();
    }

    /**
     * All four launch methods go through here, so every extra is always present, even when
     * nextIntent or resultReceiver is null.
     */
    private static Intent createIntent(Context context, @StringRes int message, Intent nextIntent, ResultReceiver resultReceiver, boolean waitForResult) {
        return (new Intent(context, NotLoggedModalActivity.class))
                .putExtra("nextIntent", nextIntent)
                .putExtra("resultReceiver", resultReceiver)
                .putExtra("message", message)
                .putExtra("waitForResult", waitForResult);
    }

    public static void start(Activity activity, @StringRes int message) {
        Intent intent = createIntent(activity, message, null, null, false);
        // This is the only variant that uses LOGIN_REQUEST_CODE; the caller gets RESULT_OK after a
        // plain login or RESULT_CANCELED if the prompt is dismissed.
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE, Navigator.getMoveUpOptions(activity));
    }

    public static void startWithIntent(Activity activity, @StringRes int message, Intent nextIntent) {
        Intent intent = createIntent(activity, message, nextIntent, null, false);
        activity.startActivity(intent, Navigator.getMoveUpOptions(activity));
    }

    /**
     * waitForResult set to true makes onLoginDone start nextIntent for a result, which
     * onActivityResult then returns to the caller under requestCode.
     */
    public static void startForResult(Activity activity, @StringRes int message, Intent nextIntent, int requestCode) {
        Intent intent = createIntent(activity, message, nextIntent, null, true);
        activity.startActivityForResult(intent, requestCode, Navigator.getMoveUpOptions(activity));
    }

    public static void startWithReceiver(Activity activity, @StringRes int message, ResultReceiver resultReceiver) {
        Intent intent = createIntent(activity, message, null, resultReceiver, false);
        activity.startActivity(intent, Navigator.getMoveUpOptions(activity));
    }

    @Subscribe
    public final void close(ModalActivity.CloseResult closeResult) {
        // The register finish page's OK closes the prompt with the code it posts. A LoginDoneEvent
        // is a CloseResult too, but onLoginDone decides what follows a login.
        if (!(closeResult instanceof LoginModalFragment.LoginDoneEvent)) {
            this.setResult(closeResult.getResultCode());
            this.closeActivity();
        }

    }

    @Subscribe
    public final void goToPage(FragmentHolder fragmentResult) {
        if (fragmentResult.getFragment() != null) {
            FragmentTransaction changes = this.getSupportFragmentManager().beginTransaction();
            // Unlike ModalActivity, no tag is set, since onBackPressed here only pops the back
            // stack.
            changes.replace(id.container, fragmentResult.getFragment())
                   .addToBackStack(null)
                   .commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the follow-up started by onLoginDone uses this code. Its result code and data
        // become this screen's result and the screen finishes, which completes the startForResult
        // chain.
        if (requestCode == NEXT_INTENT_REQUEST_CODE) {
            this.setResult(resultCode, data);
            this.finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // Back pops a pushed page first; only on the first page does it cancel and close.
        if (!this.getSupportFragmentManager().popBackStackImmediate()) {
            this.setResult(RESULT_CANCELED);
            this.closeActivity();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.setContentView(layout.activity_modal);
        this.nextIntent = this.getIntent().getParcelableExtra("nextIntent");
        this.resultReceiver = this.getIntent().getParcelableExtra("resultReceiver");
        this.waitForResult = this.getIntent().getBooleanExtra("waitForResult", false);
        this.toolbar = this.findViewById(id.toolbar);
        this.setSupportActionBar(this.toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable.icon_generic_cross);
        }

        if (savedInstanceState == null) {
            // The default message is used only when the extra is absent, which never happens for
            // intents built by createIntent.
            NotLoggedModalFragment fragment = NotLoggedModalFragment.newInstance(this.getIntent().getIntExtra("message", string.alert_not_logged_default));
            FragmentTransaction changes = this.getSupportFragmentManager().beginTransaction();
            changes.add(id.container, fragment)
                   .commit();
        }

        this.setResult(RESULT_CANCELED);
    }

    @Subscribe
    public final void onLoginDone(LoginModalFragment.LoginDoneEvent event) {
        // Checks run in this order. With no receiver and no next intent, the result is RESULT_OK.
        // A receiver wins over a next intent and is sent RESULT_OK while the screen stays open.
        // Otherwise waitForResult chooses between starting nextIntent for a result, leaving the
        // finish to onActivityResult, and starting it then closing at once. For example,
        // startWithIntent gives receiver null, nextIntent set and waitForResult false, so the last
        // branch runs.
        if (this.resultReceiver == null && this.nextIntent == null) {
            this.setResult(RESULT_OK);
            this.closeActivity();
        } else if (this.resultReceiver != null) {
            this.resultReceiver.send(RESULT_OK, null);
        } else if (this.waitForResult) {
            this.startActivityForResult(this.nextIntent, NEXT_INTENT_REQUEST_CODE);
        } else {
            this.startActivity(this.nextIntent);
            this.closeActivity();
        }

    }

    @Subscribe
    public final void replacePage(FragmentRef fragmentResult) {
        // As in ModalActivity: the register form is popped and the finish page takes its place.
        if (fragmentResult.getFragment() != null) {
            this.getSupportFragmentManager().popBackStack();
            // Going through goToPage gives the new page a back-stack entry. With an empty back
            // stack nothing is popped, and the current page stays beneath the new one.
            this.goToPage(new FragmentHolder(fragmentResult.getFragment()));
        }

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
}
