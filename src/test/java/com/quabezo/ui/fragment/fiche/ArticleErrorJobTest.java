package com.quabezo.ui.fragment.fiche;

import android.app.Activity;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.BlockActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An item the webApi.server() doesn't know shows the page's error; one no page can show closes the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ArticleErrorJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void unknownItemShowsTheErrorAndUnshowableItemClosesThePage() {
        UserSteps.appRunning();
        final Launcher launcher = new Launcher();

        // A news item the webApi.server() doesn't have
        final Activity page = launcher.launch(ArticleJobTest.openIntent(9999, 50, 50));
        assertTrue("page: " + page, page instanceof BlockActivity);
        final String error = RuntimeEnvironment.getApplication().getString(R.string.error_loading_fiche);
        for (int i = 0; i < 20 && !error.equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            launcher.settle();
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // A written content of a type no page shows: the screen closes at once
        final Activity none = launcher.launch(ArticleJobTest.openIntent(2001, 51, 999));
        assertTrue("shown: " + none, none == page || none.isFinishing());
    }
}
