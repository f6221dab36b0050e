package com.quabezo.ui.fragment.usercontent.comment;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.NotLoggedModalActivity;
import com.quabezo.ui.activity.ShowCommentsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.HostApplication;
import host.Launcher;
import host.WebApi;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A vote while logged out asks to log in first, then counts once logged in, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CommentVoteJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void voteAsksToLogInThenCounts() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        ShowCommentsActivity.start(home, JVBean.createEmptyBean(new JVBean.BeanInfo(2001, 51, 56)));
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(launcher.current()).contains("Merci pour vos retours sur ce test."));
        final Activity comments = launcher.current();
        assertTrue(Launcher.visibleTexts(comments).contains("Merci pour vos retours sur ce test."));
        final TextView upVote = comments.findViewById(R.id.up_vote);
        assertEquals("0", upVote.getText().toString());

        upVote.performClick();
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof NotLoggedModalActivity);
        final Activity modal = launcher.current();
        assertTrue("logged out: " + modal, modal instanceof NotLoggedModalActivity);
        modal.findViewById(R.id.button_login).performClick();
        launcher.settle();
        ((EditText) modal.findViewById(R.id.username)).setText("Demo");
        ((EditText) modal.findViewById(R.id.password)).setText("demo1234");
        modal.findViewById(R.id.connect_button).performClick();
        UserSteps.settleUntil(launcher, () -> "1".equals(((TextView) comments.findViewById(R.id.up_vote)).getText().toString()));

        assertTrue(SessionManager.getInstance().getSession().isLoggedIn());
        assertEquals("1", ((TextView) comments.findViewById(R.id.up_vote)).getText().toString());
    }
}
