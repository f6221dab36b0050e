/*
 * Opens content 1001's comments as Demo, picks delete from the user's own comment, and follows
 * comment 70001 on the server to "deleted_author" and back to "visible". CommentMenuSteps.state
 * reports "visible" when the record has no state field. Each new reading opens a fresh comments
 * activity from the previous one and waits for the text expected in it. The titles returned by
 * pick show which actions the menu offered.
 */
package com.quabezo.ui.fragment.usercontent.comment;

import android.app.Activity;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.ARTICLE;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.openComments;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.pick;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Its author deletes a comment from its menu, then restores it (too old to edit), against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CommentMenuJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void ownCommentIsDeletedThenRestoredButTooOldToEdit() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        UserSteps.logIn(launcher, "Demo", "demo1234");
        final Activity comments = openComments(launcher, home, ARTICLE, "Hâte de la voir en vrai !");

        // pick has already clicked delete by the time it returns; the assertions below only
        // inspect the titles it collected.
        final List<String> offered = pick(launcher, comments, "Hâte de la voir en vrai !", R.id.action_delete);
        assertTrue(offered.toString(), offered.contains("Supprimer"));
        // The assertion message states the reason "Modifier" is absent: this comment is past the
        // edit timeout.
        assertFalse("past the edit timeout: " + offered, offered.contains("Modifier"));
        // The server is polled until the deletion is recorded, since the request completes after
        // the click.
        UserSteps.settleUntil(launcher, () -> "deleted_author".equals(state(webApi.server(), 1001, 70001)));
        assertEquals("deleted_author", state(webApi.server(), 1001, 70001));
        // The list that is still open shows the placeholder in place of the deleted text, without
        // being read again.
        assertTrue(Launcher.visibleTexts(comments).contains("Commentaire supprimé"));

        // The list read again shows it deleted, and its menu restores it
        final Activity reread = openComments(launcher, comments, ARTICLE, "Commentaire supprimé");
        assertFalse(Launcher.visibleTexts(reread).contains("Hâte de la voir en vrai !"));
        // The clicked item is still R.id.action_delete; here the menu lists "Restaurer", and the
        // state must return to "visible" after the click.
        assertTrue(pick(launcher, reread, "Commentaire supprimé", R.id.action_delete).contains("Restaurer"));
        UserSteps.settleUntil(launcher, () -> "visible".equals(state(webApi.server(), 1001, 70001)));
        assertEquals("visible", state(webApi.server(), 1001, 70001));

        // A third reading must show the original text again.
        final Activity after = openComments(launcher, reread, ARTICLE, "Hâte de la voir en vrai !");
        assertTrue(Launcher.visibleTexts(after).contains("Hâte de la voir en vrai !"));
    }
}
