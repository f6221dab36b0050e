package com.quabezo.ui.fragment.usercontent.comment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.quabezo.R;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.AddCommentActivity;

import org.greenrobot.eventbus.EventBus;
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
        // A fresh comment, as the comment form sends it
        final Bundle data = new Bundle();
        data.putInt("beanId", TEST.getId());
        data.putString(UserComment.Body.COMMENT_CONTENT, "Premier jet du commentaire.");
        EventBus.getDefault().post(new JVActionEvent.Builder(42).data(data).build());
        UserSteps.settleUntil(launcher, () -> kept(webApi.server(), 2001, "Premier jet du commentaire.") != null);
        final int id = kept(webApi.server(), 2001, "Premier jet du commentaire.").get("id").getAsInt();
        final Activity comments = openComments(launcher, home, TEST, "Premier jet du commentaire.");

        assertTrue(pick(launcher, comments, "Premier jet du commentaire.", R.id.action_edit).contains("Modifier"));
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof AddCommentActivity);
        final Activity edit = launcher.current();
        final EditText text = edit.findViewById(R.id.text);
        assertEquals("Premier jet du commentaire.", text.getText().toString());
        text.setText("Version corrigée du commentaire.");
        edit.findViewById(R.id.bt_send).performClick();
        UserSteps.settleUntil(launcher, edit::isFinishing);

        UserSteps.settleUntil(launcher, () -> shows(comments, "Version corrigée du commentaire."));
        assertEquals(id, kept(webApi.server(), 2001, "Version corrigée du commentaire.").get("id").getAsInt());
        assertTrue(shows(comments, "Version corrigée du commentaire."));
    }
}
