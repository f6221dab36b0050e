/*
 * Logs in as Demo and opens the report screen for comment 70002 on content 1001, waiting until the
 * reason block is visible. It then recreates the activity to show the form survives through its
 * saved state. It picks "Spoiler" in the reasons dialog, sends from the menu, and answers the
 * captcha dialog. Once the screen finishes, it reopens the same report and expects the kept
 * reason. Both dialogs are found by tag in the form fragment's child fragment manager.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.ReportActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comment reported with a reason and a captcha; the report screen opened again shows the reason kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ReportJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void commentIsReportedWithAReasonAndACaptcha() throws Exception {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        UserSteps.logIn(launcher, "Demo", "demo1234");
        final JVBean news = JVBean.createEmptyBean(new JVBean.BeanInfo(1001, 50, 50));

        // What a comment's menu entry "report" opens
        ReportActivity.startCommentReport(home, news, 70002);
        // A visible reason block means the reasons have loaded, which must hold before the
        // activity is recreated.
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof ReportActivity
                && launcher.current().findViewById(R.id.reason_block).getVisibility() == View.VISIBLE);
        // Turned once the reasons are loaded, the form comes back from its saved state and still offers them
        final Activity report = UserSteps.recreate(launcher.current());
        launcher.settle();
        assertTrue("report: " + report, report instanceof ReportActivity);
        // The form is taken from the recreated activity, because the reasons and captcha dialogs
        // are looked up in its child fragments.
        final Fragment form = ((FragmentActivity) report).getSupportFragmentManager().findFragmentById(R.id.container);

        report.findViewById(R.id.reason_block).performClick();
        launcher.settle();
        final DialogFragment reasons = (DialogFragment) form.getChildFragmentManager().findFragmentByTag("reasons");
        // clickText searches the dialog's own window, since the dialog is not part of the report
        // activity's view tree.
        assertTrue("reason offered", clickText(reasons.getDialog().getWindow().getDecorView(), "Spoiler"));
        launcher.settle();
        assertEquals("Spoiler", ((TextView) report.findViewById(R.id.reason)).getText().toString());

        // Sending goes through the options menu item, clicked through Robolectric's activity
        // shadow.
        shadowOf(report).clickMenuItem(R.id.send);
        launcher.settle();
        // The captcha dialog appears after the send; if no fragment has the tag, null is passed
        // on.
        UserSteps.answerCaptcha(launcher, webApi.server(), (DialogFragment) form.getChildFragmentManager().findFragmentByTag("captcha"));
        UserSteps.settleUntil(launcher, report::isFinishing);
        assertTrue("closed once sent", report.isFinishing());

        // The webApi.server() kept it: the report screen of the same comment shows the reason given
        ReportActivity.startCommentReport(home, news, 70002);
        // The wait requires a new activity whose reason field is already filled from the server.
        UserSteps.settleUntil(launcher, () -> launcher.current() != report
                && "Spoiler".equals(((TextView) launcher.current().findViewById(R.id.reason)).getText().toString()));
        assertEquals("Spoiler", ((TextView) launcher.current().findViewById(R.id.reason)).getText().toString());
    }

    private static boolean clickText(View view, String text) {
        // An exact match is required here, unlike the substring match used for finding comment
        // cards.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View clickable = view;
            // Climbs the ancestors until one has a click listener, stopping at the root when the
            // parent is no longer a View; that view is then clicked.
            while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            clickable.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first and stops at the first match, so at most one view is
                // clicked.
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // false tells the caller the text was not found anywhere under this view.
        return false;
    }
}
