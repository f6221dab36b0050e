/*
 * Logs in as Demo, opens content 2001's comments, and picks quote from a comment Demo did not
 * write. It checks that the form opens with the quote and appends a reply before sending. The
 * server must then keep the reply with parent 70003. The list must show the answer count, and the
 * answers are expanded under the quoted card.
 */
package com.quabezo.ui.fragment.usercontent.comment;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.AddCommentActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.TEST;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.card;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.kept;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.openComments;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.pick;
import static com.quabezo.ui.fragment.usercontent.comment.CommentMenuSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Another user's comment quoted from its menu: the reply is kept as its answer and listed, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CommentMenuQuoteJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void quoteRepliesToTheComment() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        UserSteps.logIn(launcher, "Demo", "demo1234");
        final Activity comments = openComments(launcher, home, TEST, "Merci pour vos retours sur ce test.");

        // The titles offered are checked as well as the click: a non-author must not be offered
        // "Supprimer".
        final List<String> offered = pick(launcher, comments, "Merci pour vos retours sur ce test.", R.id.action_quote);
        assertFalse("not the author: " + offered, offered.contains("Supprimer"));
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof AddCommentActivity);
        final Activity add = launcher.current();
        final EditText text = add.findViewById(R.id.text);
        // The form is prefilled with the author's name, "a écrit :", a line break and the quoted
        // text after "> "; the message prints what was actually there.
        assertTrue(text.getText().toString(), text.getText().toString().contains("Redac a écrit :\n> Merci pour vos retours sur ce test."));
        // append keeps the prefilled quote ahead of the reply, where setText would replace it.
        text.append("Avec plaisir.");
        add.findViewById(R.id.bt_send).performClick();
        UserSteps.settleUntil(launcher, add::isFinishing);

        // kept matches by substring, so the kept text is found even though it begins with the
        // quote.
        final JsonObject reply = kept(webApi.server(), 2001, "Avec plaisir.");
        assertNotNull(reply);
        // The reply is stored as an answer through its parent field rather than as a top-level
        // comment.
        assertEquals(70003, reply.get("parent").getAsInt());
        // Read again, the comment has an answer, shown under it on demand
        UserSteps.settleUntil(launcher, () -> shows(comments, "1 réponse"));
        // The bottom button of the quoted comment's card expands its answers.
        card(comments, "Merci pour vos retours sur ce test.").findViewById(R.id.bottom_button).performClick();
        UserSteps.settleUntil(launcher, () -> shows(comments, "Avec plaisir."));
        assertTrue(shows(comments, "Avec plaisir."));
        // Collections.frequency counts exact matches, so the reply that embeds the quote is not
        // counted; expanding must not list the quoted comment twice.
        assertEquals(1, Collections.frequency(Launcher.visibleTexts(comments), "Merci pour vos retours sur ce test."));
    }
}
