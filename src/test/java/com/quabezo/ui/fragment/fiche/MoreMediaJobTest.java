/*
 * Opens a game's page (item 4001, category 8, type 0) through ArticleJobTest's intent and follows
 * two routes from it. A tap on its second image opens SlideshowActivity at that image.
 * GenericMoreActivity, started with the game, lists its videos in MediaMoreFragment. Each step
 * settles the launcher and then reads launcher.current(), so activities are checked in the order
 * they open. shownImages locates the image list by walking only visible views.
 */
package com.quabezo.ui.fragment.fiche;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.games.Game;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.GenericMoreActivity;
import com.quabezo.ui.activity.SlideshowActivity;
import com.quabezo.ui.fragment.more.MediaMoreFragment;
import com.quabezo.ui.fragment.more.gallery.SlideshowFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** From a game's page, "more" opens the full list of its videos, and its images open the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MoreMediaJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void gamePageOpensMoreVideosAndTheGallery() {
        UserSteps.appRunning();
        final Launcher launcher = new Launcher();
        final Activity page = launcher.launch(ArticleJobTest.openIntent(4001, 8, 0));
        // The "Images | 2" header shows that the image block has loaded before the list is
        // searched and tapped.
        ArticleJobTest.waitForText(launcher, page, "Images | 2");

        // A tap on the game's second image opens the gallery at that image
        final RecyclerView images = shownImages(page.getWindow().getDecorView());
        // shownImages returns null when no visible R.id.list exists, so this check comes before
        // the tap that would otherwise throw.
        assertNotNull(images);
        // Position 1 is the second image. findViewHolderForAdapterPosition only returns a holder
        // for a laid-out item, so the image list must already be laid out.
        images.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        launcher.settle();
        final Activity gallery = launcher.current();
        assertTrue("gallery: " + gallery, gallery instanceof SlideshowActivity);
        final Fragment slides = ((FragmentActivity) gallery).getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertEquals(SlideshowFragment.class, slides.getClass());
        final ViewPager pager = gallery.findViewById(R.id.wbd_slideshow_viewpager);
        // Two pages match the two images in the header, and current item 1 shows that the gallery
        // opened at the tapped image rather than the first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // "More" videos, as the game page opens them: the full list of the game's videos
        final Game game = JVBean.createEmptyBean(new JVBean.BeanInfo(4001, 8, 0, "Astra"));
        // Started directly rather than by a tap, with the empty bean built above, so only its id,
        // category, type and name come from the test.
        GenericMoreActivity.start(page, page.getString(R.string.block_videos_title), -1, 14, game, null, "videos", new Point(10, 10));
        launcher.settle();
        final Activity more = launcher.current();
        assertTrue("more: " + more, more instanceof GenericMoreActivity);
        assertEquals(MediaMoreFragment.class, ((FragmentActivity) more).getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        // Waits for the last video's title, then checks the header and both video titles in one
        // containsAll.
        final List<String> texts = ArticleJobTest.waitForText(launcher, more, "Test vidéo d'Astra");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Vidéos", "Gameplay d'Astra : les dix premières minutes", "Test vidéo d'Astra")));
    }

    private static RecyclerView shownImages(View view) {
        // A hidden view and everything under it is skipped, so an R.id.list inside a hidden tab is
        // never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The first visible RecyclerView with id R.id.list in depth-first order wins, so the test
        // relies on the image list being the first such view on the page.
        if (view instanceof RecyclerView && view.getId() == R.id.list) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final RecyclerView found = shownImages(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
