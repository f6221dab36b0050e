package com.quabezo.ui.fragment.usercontent.comment;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.ShowCommentsActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.Launcher;
import webapi.WebApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the comment menu job tests share: a comment list opened, a card's menu item picked, what the server kept. */
final class CommentMenuSteps {

    /** Demo's comment of two days ago on article 1001; Redac's comment on test 2001. */
    static final JVBean.BeanInfo ARTICLE = new JVBean.BeanInfo(1001, 50, 50);
    static final JVBean.BeanInfo TEST = new JVBean.BeanInfo(2001, 51, 56);

    private CommentMenuSteps() {
    }

    /** Opens a content's comments, as its comments title does, once they show the text. */
    static Activity openComments(Launcher launcher, Activity from, JVBean.BeanInfo info, String text) {
        ShowCommentsActivity.start(from, JVBean.createEmptyBean(info));
        UserSteps.settleUntil(launcher, () -> launcher.current() != from && shows(launcher.current(), text));
        return launcher.current();
    }

    /** Taps the menu button of the card showing the text and picks the item; returns the titles offered. */
    static List<String> pick(Launcher launcher, Activity activity, String cardText, int itemId) {
        card(activity, cardText).findViewById(R.id.top_right_button).performClick();
        launcher.settle();
        final ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final List<String> titles = new ArrayList<>();
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            titles.add(String.valueOf(item.getTitle()));
            position = item.getItemId() == itemId ? i : position;
        }
        assertTrue(titles.toString(), position >= 0);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        launcher.settle();
        return titles;
    }

    /** The card of the list that shows the text. */
    static View card(Activity activity, String text) {
        View card = find(activity.getWindow().getDecorView(), text);
        while (card.findViewById(R.id.top_right_button) == null) {
            card = (View) card.getParent();
        }
        return card;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return activity != null && Launcher.visibleTexts(activity).stream().anyMatch(t -> t.contains(text));
    }

    /** The comment the server kept on the content whose text holds the given text, or null. */
    static JsonObject kept(WebApiServer server, int contentId, String text) {
        return server.comments(contentId).stream().filter(c -> c.get("text").getAsString().contains(text)).findFirst().orElse(null);
    }

    static String state(WebApiServer server, int contentId, int commentId) {
        final JsonObject c = server.comments(contentId).stream().filter(o -> o.get("id").getAsInt() == commentId).findFirst().get();
        return c.has("state") ? c.get("state").getAsString() : "visible";
    }
}
