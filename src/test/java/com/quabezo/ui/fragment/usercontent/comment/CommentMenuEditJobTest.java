/*
 * Logs in as Demo and opens the comments of content 2001 through CommentMenuSteps.TEST, then posts
 * a new comment through the FAB form. It reopens that comment from its menu's edit item, replaces
 * the text and sends. The server's kept comments are queried by content id and text, and the id
 * read before the edit is compared with the one after. The test relies on CommentMenuSteps for the
 * list opening, the card menu picks and the server queries.
 */
package com.quabezo.ui.fragment.usercontent.comment;

import android.app.Activity;
import android.widget.EditText;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.AddCommentActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.TEST;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.kept;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.openComments;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.pick;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Its author edits a fresh comment from its menu: the kept text changes and the list shows it, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CommentMenuEditJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void editChangesTheKeptText() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        UserSteps.logIn(launcher, "Demo", "demo1234");
        // A fresh comment, written in the comment form
        final Activity comments = openComments(launcher, home, TEST, "Merci pour vos retours sur ce test.");
        comments.findViewById(R.id.fab).performClick();
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof AddCommentActivity);
        final Activity add = launcher.current();
        ((EditText) add.findViewById(R.id.text)).setText("Premier jet du commentaire.");
        add.findViewById(R.id.bt_send).performClick();
        // The wait also requires the new text in the list, so the lookup below runs once the
        // comment is listed as well as sent.
        UserSteps.settleUntil(launcher, () -> add.isFinishing() && shows(comments, "Premier jet du commentaire."));
        // kept returns null when no comment matches, so get would throw here; the id is saved for
        // the comparison after the edit.
        final int id = kept(webApi.server(), 2001, "Premier jet du commentaire.").get("id").getAsInt();

        // pick clicks the edit item and returns every title offered; "Modifier" among them shows a
        // fresh comment is still editable.
        assertTrue(pick(launcher, comments, "Premier jet du commentaire.", R.id.action_edit).contains("Modifier"));
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof AddCommentActivity);
        final Activity edit = launcher.current();
        final EditText text = edit.findViewById(R.id.text);
        // The edit form must open filled with the comment's current text.
        assertEquals("Premier jet du commentaire.", text.getText().toString());
        text.setText("Version corrigée du commentaire.");
        edit.findViewById(R.id.bt_send).performClick();
        UserSteps.settleUntil(launcher, edit::isFinishing);

        UserSteps.settleUntil(launcher, () -> shows(comments, "Version corrigée du commentaire."));
        // The same id under the new text means the comment was changed in place, not posted a
        // second time.
        assertEquals(id, kept(webApi.server(), 2001, "Version corrigée du commentaire.").get("id").getAsInt());
        assertTrue(shows(comments, "Version corrigée du commentaire."));
    }
}
