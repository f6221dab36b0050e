package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.UserSteps;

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

/** Swiping from one article to the next in the pager a list opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ArticlePagerJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    private static JVBean item(int id, int category, int type) {
        return JVBean.createEmptyBean(new JVBean.BeanInfo(id, category, type));
    }

    private static boolean pageShows(Launcher launcher, Activity activity, String text) {
        for (int i = 0; i < 20; i++) {
            if (Launcher.visibleTexts(activity).contains(text)) {
                return true;
            }
            launcher.settle();
        }
        return false;
    }

    @Test
    public void swipeGoesToTheNextArticleAndLoadsTheRestOfTheList() {
        UserSteps.appRunning();
        final Launcher launcher = new Launcher();
        // The newsfeed's first two items, as Navigator.openPaginatedList hands them on
        final List<JVBean> shownInList = Arrays.asList(item(1001, 50, 50), item(1002, 50, 50));
        final Intent intent = DynamicPagerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new JVActionEvent.Builder(2).build(), 0, shownInList, false, "Home");
        launcher.launch(intent);

        // The first time, the swipe tutorial shows over the pager; a tap closes it.
        final Activity tutorial = launcher.current();
        assertTrue("tutorial: " + tutorial, tutorial instanceof SwipeTutorialActivity);
        tutorial.findViewById(R.id.swipe_tutorial_button).performClick();
        assertTrue(tutorial.isFinishing());
        launcher.settle();

        // The next time the reader opens the list's first item, the pager shows it at once
        final Activity shown = launcher.launch(intent);
        assertTrue("pager: " + shown, shown instanceof DynamicPagerActivity);
        final DynamicPagerActivity pager = (DynamicPagerActivity) shown;
        final ViewPager viewPager = pager.findViewById(R.id.pager);
        assertTrue(pageShows(launcher, pager, "Une nouvelle console annoncée"));

        viewPager.setCurrentItem(1, false);
        assertTrue(pageShows(launcher, pager, "Astra reçoit une grosse mise à jour"));

        // The pager reloaded the list: past the two items it got come the next articles (videos have no page here)
        viewPager.setCurrentItem(2, false);
        assertTrue(Launcher.visibleTexts(pager).toString(), pageShows(launcher, pager, "Un casque sans fil plus léger"));
    }
}
