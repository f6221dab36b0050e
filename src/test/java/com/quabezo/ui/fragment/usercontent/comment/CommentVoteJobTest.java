package com.quabezo.ui.fragment.usercontent.comment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.BlockActivity;
import com.quabezo.ui.activity.NotLoggedModalActivity;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A vote on a comment in an article's comments block while logged out asks to log in first; once
 * logged in it counts, and the article's card shows it, against the stand-in web API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CommentVoteJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void voteFromTheArticleAsksToLogInThenShowsOnItsCard() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        final Activity article = launcher.launch(new Intent(home, BlockActivity.class)
                .putExtra("beanInfo", new JVBean.BeanInfo(1001, 50, 50)).putExtra("From", "Home"));
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(article).contains("Commentaires"));
        // The comments block loads when the user scrolls down to it
        final ScrollView page = article.findViewById(R.id.scrollview);
        page.scrollTo(0, page.getChildAt(0).getHeight());
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(article).contains("Hâte de la voir en vrai !"));
        final TextView downVote = article.findViewById(R.id.first_comment).findViewById(R.id.down_vote);
        assertEquals("0", downVote.getText().toString());

        downVote.performClick();
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof NotLoggedModalActivity);
        final Activity modal = launcher.current();
        assertTrue("logged out: " + modal, modal instanceof NotLoggedModalActivity);
        modal.findViewById(R.id.button_login).performClick();
        launcher.settle();
        ((EditText) modal.findViewById(R.id.username)).setText("Redac");
        ((EditText) modal.findViewById(R.id.password)).setText("redac1234");
        modal.findViewById(R.id.connect_button).performClick();
        UserSteps.settleUntil(launcher, () -> SessionManager.getInstance().getSession().isLoggedIn());

        // The login screen stays open once the vote is sent: back to its first page, then to the article
        modal.onBackPressed();
        launcher.settle();
        modal.onBackPressed();
        launcher.settle();
        assertSame(article, launcher.current());
        assertEquals("1", downVote.getText().toString());
    }
}
