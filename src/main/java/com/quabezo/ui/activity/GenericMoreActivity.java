/*
 * Opens a media list screen with a reveal animation that starts from the point the user tapped,
 * and slides the screen away on close. The start helper packs a title and the tap point into the
 * intent. It also packs the list's arguments into a nested bundle, which goes unchanged to the
 * list fragment once the reveal ends. Window transitions are turned off on both entry and exit so
 * only these view animations play. Every close goes through the overridden finish.
 */
package com.quabezo.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.fragment.headless.CustomTabsHelperFragment;
import com.quabezo.ui.fragment.more.IHomeAsUpEnable;
import com.quabezo.ui.fragment.more.MediaMoreFragment;

import app.base.PremiumInterstitialActivity;
import app.util.ViewAnimations;

public class GenericMoreActivity extends PremiumInterstitialActivity {

    private Toolbar toolbar;

    /**
     * The nested "args" bundle holds only what is passed on to the fragment. The title and tap
     * point stay top-level because the activity itself reads them.
     */
    private static Intent createIntent(Activity context,
                                      String title,
                                      int position,
                                      int type,
                                      JVBean bean,
                                      String jvpId,
                                      String xitiPage,
                                      Point clickedViewCenter) {
        Intent intent = new Intent(context, GenericMoreActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("clickedViewCenter", clickedViewCenter);
        Bundle args = new Bundle();
        args.putInt("jvAction", type);
        args.putString("artifact", xitiPage);
        args.putParcelable("bean", bean);
        args.putInt("id", position);
        args.putString("machine", jvpId);
        intent.putExtra("args", args);
        return intent;
    }

    public static void start(Activity context,
                             String title,
                             int position,
                             int type,
                             JVBean bean,
                             String jvpId,
                             String xitiPage,
                             Point clickedViewCenter) {
        Intent intent = createIntent(context, title, position, type, bean, jvpId, xitiPage, clickedViewCenter);
        context.startActivity(intent);
        // Zero resources disable the default window animation, leaving the reveal in onCreate as
        // the only entry effect.
        context.overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        // The real finish runs only when the slide-out ends, so every close path, including the Up
        // button, waits for the animation.
        AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                GenericMoreActivity.super.finish();
                // Called after the real finish so no exit transition plays on top of the
                // slide-out.
                overridePendingTransition(0, 0);
            }
        };
        ViewAnimations.slideOutDown(findViewById(R.id.root_content), adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Portrait is not forced on API 26
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_toolbar);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra("title"));
        }

        // Only on first creation, and only after the reveal finishes, so the list never appears
        // before its container is shown. After recreation the existing fragment is restored
        // instead.
        if (savedInstanceState == null) {
            AnimatorListenerAdapter showFragment = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Bundle args = getIntent().getParcelableExtra("args");
                    Fragment f = new MediaMoreFragment();
                    f.setArguments(args);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, f)
                            .commit();
                }
            };
            // The tap point from the intent sets where the reveal starts.
            ViewAnimations.revealViewOnPreDraw(toolbar, findViewById(R.id.container), getIntent().getParcelableExtra("clickedViewCenter"), showFragment);
        }

        CustomTabsHelperFragment.attachTo(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the fragment handles Up itself, the event still falls through to super and super's
        // result is returned. Otherwise the animated finish closes the screen.
        if (item.getItemId() == android.R.id.home) {
            // Retrieve the currently embedded fragment.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
            // Checks if we need to delegate this 'HOME as UP' event to this fragment.
            if (f instanceof IHomeAsUpEnable) {
                ((IHomeAsUpEnable) f).onHomeAsUpSelected(item);
            } else {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
