/*
 * Opens items in BlockActivity as the app's navigation does, then checks the fragment placed in
 * R.id.container and what it shows once loaded. openIntent builds the launch intent. waitForText
 * settles the launcher until a given text appears. webContent gathers the HTML handed to visible
 * web views. The title and author are read as plain texts, while the article body is read from
 * that loaded HTML. The helpers are static and package-level so the other article tests of this
 * package reuse them.
 */
package com.quabezo.ui.fragment.fiche;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.BlockActivity;
import com.quabezo.ui.fragment.block.FicheNewsFragment;
import com.quabezo.ui.fragment.block.FicheTestFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening an article: the page picked for the item loads it from the web API and shows its text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ArticleJobTest {

    /**
     * A class rule, so one WebApi instance wraps every test of the class, and the pages opened
     * below load their items through it.
     */
    @ClassRule
    public static final WebApi webApi = new WebApi();

    /** The intent Navigator.openBeanInfo builds for a link or a list item. */
    static Intent openIntent(int id, int category, int type) {
        // The id, category and type put in the BeanInfo extra decide which fragment the tests
        // later find in R.id.container, following the same category-then-type choice
        // HomeRouterTest checks.
        return new Intent(RuntimeEnvironment.getApplication(), BlockActivity.class)
                .putExtra("beanInfo", new JVBean.BeanInfo(id, category, type))
                .putExtra("From", "Home");
    }

    /** Settles until the screen shows the text, as the page loads over the network. */
    static List<String> waitForText(Launcher launcher, Activity activity, String text) {
        // Checks once before settling, so text already on screen returns at once. Otherwise at
        // most 20 settle rounds run, and the last list is returned whether or not it holds the
        // text, which leaves the caller's assertion to fail with the full list in its message.
        List<String> texts = Launcher.visibleTexts(activity);
        for (int i = 0; i < 20 && !texts.contains(text); i++) {
            launcher.settle();
            texts = Launcher.visibleTexts(activity);
        }
        return texts;
    }

    static String webContent(View view) {
        // A visible WebView contributes the data of its last loadDataWithBaseURL call, as recorded
        // by Robolectric's shadow. One never loaded that way falls through to the ViewGroup branch
        // below, because WebView is a ViewGroup.
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
        }
        // Other visible groups join their children's content depth-first. Hidden views and views
        // that are not groups add an empty string, so text inside a hidden page is never matched.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(webContent(((ViewGroup) view).getChildAt(i)));
            }
            return all.toString();
        }
        return "";
    }

    @Test
    public void newsAndTestPagesShowTheirItems() {
        UserSteps.appRunning();
        final Launcher launcher = new Launcher();
        // Category 50 with type 50 is a news item, so the news page is expected.
        final Activity shown = launcher.launch(openIntent(1001, 50, 50));
        assertTrue("shown: " + shown, shown instanceof BlockActivity);
        assertEquals(FicheNewsFragment.class, ((FragmentActivity) shown).getSupportFragmentManager().findFragmentById(R.id.container).getClass());

        final List<String> texts = waitForText(launcher, shown, "Une nouvelle console annoncée");
        assertTrue(texts.toString(), texts.contains("Une nouvelle console annoncée"));
        assertTrue(texts.toString(), texts.contains("Par Redac"));
        // The body is checked through webContent because it reaches the screen as HTML in a web
        // view, not as a text view's text.
        assertTrue(webContent(shown.getWindow().getDecorView()).contains("Le constructeur a présenté sa nouvelle console ce matin."));

        // A test: its own page, with the review's conclusion, mark and the readers' mark
        final Activity test = launcher.launch(openIntent(2001, 51, 56));
        // Category 51 with type 56 is expected to give the test page rather than the news page.
        assertEquals(FicheTestFragment.class, ((FragmentActivity) test).getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        final List<String> testTexts = waitForText(launcher, test, "Test d'Astra : un voyage réussi");
        assertTrue(testTexts.toString(), testTexts.containsAll(Arrays.asList(
                "Un jeu d'aventure généreux malgré quelques longueurs.", "16.0", "Note des lecteurs", "À propos du jeu", "Astra")));
        assertTrue(webContent(test.getWindow().getDecorView()).contains("Astra nous emmène sur une planète lointaine."));
    }
}
