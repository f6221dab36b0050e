/*
 * Opens a report screen for one artifact and drives its page flow. The three static starters build
 * ReportFragment arguments for a review, a comment or an account and pass them under the
 * "fragmentArgs" extra. onCreate hands that bundle to the first ReportFragment. Later pages come
 * from bus events: goToPage pushes a page onto the back stack and replacePage swaps the top one.
 * closeModal finishes with the event's result code; until then the result stays RESULT_CANCELED.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.report.Report;
import com.quabezo.models.api.user.User;
import com.quabezo.ui.fragment.usercontent.reviews.ReportFragment;

import org.greenrobot.eventbus.Subscribe;

import app.fragment.FragmentHolder;
import app.fragment.FragmentRef;
import base.BaseLayoutActivity;

/**
 * Reports a review, a comment or an account through ReportFragment. Its steps arrive on the bus as
 * pages (goToPage, replacePage), and ModalActivity.CloseResult closes it with that result.
 */
public class ReportActivity extends BaseLayoutActivity {

    public static void startReviewReport(Activity activity, JVBean bean, String machine, int reviewId) {
        // Only review reports pass a machine; comment reports pass null in its place.
        start(activity, ReportFragment.buildReportArgs(bean, machine, reviewId, Report.REVIEW_ARTIFACT));
    }

    public static void startCommentReport(Activity activity, JVBean bean, int commentId) {
        start(activity, ReportFragment.buildReportArgs(bean, null, commentId, Report.COMMENT_ARTIFACT));
    }

    public static void startAccountReport(Activity activity, User user) {
        start(activity, ReportFragment.buildUserReportArgs(user, Report.ACCOUNT_ARTIFACT));
    }

    private static void start(Activity activity, Bundle args) {
        // The arguments travel as one bundle under "fragmentArgs", which onCreate reads back and
        // gives to the fragment.
        activity.startActivity(new Intent(activity, ReportActivity.class).putExtra("fragmentArgs", args));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.report_title);
        }

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            ReportFragment fragment = new ReportFragment();
            fragment.setArguments(getIntent().getBundleExtra("fragmentArgs"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
        // Set on every creation so that leaving by Back reports a cancel; only closeModal replaces
        // it.
        setResult(RESULT_CANCELED);
    }

    private void showPage(Fragment fragment) {
        // Each page goes on the back stack, so Back returns to the previous page before it leaves
        // the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Subscribe
    public final void goToPage(FragmentHolder page) {
        if (page.getFragment() != null) {
            showPage(page.getFragment());
        }
    }

    @Subscribe
    public final void replacePage(FragmentRef page) {
        if (page.getFragment() != null) {
            // The pop and the following commit are queued in this order, so the new page takes the
            // popped page's place and the stack keeps its depth.
            getSupportFragmentManager().popBackStack();
            showPage(page.getFragment());
        }
    }

    @Subscribe
    public final void closeModal(ModalActivity.CloseResult result) {
        // The caller gets the code carried by the event instead of the RESULT_CANCELED set in
        // onCreate.
        setResult(result.getResultCode());
        finish();
    }
}
