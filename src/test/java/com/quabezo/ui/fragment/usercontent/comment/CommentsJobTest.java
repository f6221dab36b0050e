/*
 * Logs in as Demo and starts ShowCommentsActivity for content 1001 the way its comments title
 * does, then opens AddCommentActivity from the FAB. A first send with no text must show a
 * NeedsTextDialogFragment among the form fragment's children. A second send with text must close
 * the form, list the new comment and toast the success string. Finally, the reply button on an
 * existing card must open the add form again. Each step uses the activities left by the one
 * before.
 */
package com.quabezo.ui.fragment.usercontent.comment;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.AddCommentActivity;
import com.quabezo.ui.activity.ShowCommentsActivity;
import com.quabezo.ui.fragment.dialog.usercontent.NeedsTextDialogFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An article's comments read, an empty comment refused, a comment posted and read back, a reply started from a comment, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CommentsJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void commentsAreReadAnEmptyOneRefusedANewOnePostedAndShown() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        UserSteps.logIn(launcher, "Demo", "demo1234");

        // What an article's comments title opens
        ShowCommentsActivity.start(home, JVBean.createEmptyBean(new JVBean.BeanInfo(1001, 50, 50)));
        // launcher.current() is read inside the condition because the comments activity only
        // exists once it has started.
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(launcher.current()).contains("Hâte de la voir en vrai !"));
        final Activity comments = launcher.current();
        assertTrue(comments instanceof ShowCommentsActivity);
        assertTrue(Launcher.visibleTexts(comments).contains("Hâte de la voir en vrai !"));

        comments.findViewById(R.id.fab).performClick();
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof AddCommentActivity);
        final Activity add = launcher.current();
        assertTrue("add: " + add, add instanceof AddCommentActivity);

        // Empty: refused on the spot, with the code's message
        add.findViewById(R.id.bt_send).performClick();
        // A single settle is enough, since the refusal is made in the form without a server round
        // trip.
        launcher.settle();
        final Fragment form = ((FragmentActivity) add).getSupportFragmentManager().findFragmentById(R.id.container);
        // The last child fragment is taken as the newest one shown; with no child fragments,
        // get(-1) throws.
        final DialogFragment refusal = (DialogFragment) form.getChildFragmentManager().getFragments().get(form.getChildFragmentManager().getFragments().size() - 1);
        assertTrue(refusal instanceof NeedsTextDialogFragment);
        // A non-null dialog shows the refusal was actually displayed, not only added.
        assertNotNull(refusal.getDialog());
        refusal.dismiss();

        ((EditText) add.findViewById(R.id.text)).setText("Un nouveau commentaire de test.");
        add.findViewById(R.id.bt_send).performClick();
        UserSteps.settleUntil(launcher, add::isFinishing);
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(comments).contains("Un nouveau commentaire de test."));
        // The toast is checked after both waits, so it is the latest one raised by the successful
        // send.
        assertEquals(add.getString(R.string.comment_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isFinishing());
        assertTrue(Launcher.visibleTexts(comments).contains("Un nouveau commentaire de test."));

        // A comment's reply button shows and opens the answer form
        final View reply = CommentMenuSteps.card(comments, "Hâte de la voir en vrai !").findViewById(R.id.reply_button);
        // CommentMenuSteps.card climbs from the matching text to the first ancestor holding a menu
        // button, and the reply button is searched inside that card.
        assertEquals(View.VISIBLE, reply.getVisibility());
        reply.performClick();
        // The reply opens the same AddCommentActivity form used for new comments.
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof AddCommentActivity);
        assertTrue(launcher.current() instanceof AddCommentActivity);
    }
}
