package com.quabezo.ui.video;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity;
import com.quabezo.ui.fragment.homepage.list.video.VideoListFragment;
import com.quabezo.ui.fragment.summary.VideoSummaryFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The video summary, its blocks and their full lists, and the list pages that links open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class VideoListsJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void summaryBlocksOpenTheirListsAndLinksOpenListPages() {
        final Launcher launcher = VideoJobs.startApp();

        // The summary page, hosted as the app hosts its summary pages
        final Activity summary = launcher.launch(DefaultFragmentToolbarActivity.createIntent(RuntimeEnvironment.getApplication(),
                "Vidéos", VideoSummaryFragment.class, null));
        List<String> texts = Launcher.visibleTexts(summary);
        assertTrue(texts.toString(), texts.contains("Chroniques") && texts.contains("La chronique du lundi #12"));
        assertTrue(texts.toString(), texts.contains("Bandes-annonces") && texts.contains("Bande-annonce de Borealis"));
        assertTrue(texts.toString(), texts.contains("Test vidéo d'Astra"));
        // A block with no video of its kind hides itself
        assertFalse(texts.toString(), texts.contains("Making-of"));

        // "See all" of the chronicles block: the full list of type 19, with its chronicle filter
        final Fragment block = shownFragment(summary).getChildFragmentManager().findFragmentById(R.id.chronicles);
        final View more = block.getView().findViewById(R.id.fixed_header_container).findViewById(R.id.more);
        more.performClick();
        launcher.settle();
        Activity shown = launcher.current();
        assertEquals(VideoListFragment.class, shownFragment(shown).getClass());
        texts = Launcher.visibleTexts(shown);
        assertTrue(texts.toString(), texts.contains("Toutes les chroniques") && texts.contains("La chronique du lundi #12"));
        assertFalse(texts.toString(), texts.contains("Bande-annonce de Borealis"));

        // The title offers the chronicles of the config; picking one shows it and reloads the list
        VideoJobs.textView(shown.getWindow().getDecorView(), "Toutes les chroniques").performClick();
        final AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choices.getListView().getCount());
        choices.getListView().performItemClick(null, 1, 1);
        launcher.settle();
        texts = Launcher.visibleTexts(shown);
        assertFalse(texts.toString(), texts.contains("Toutes les chroniques"));
        assertTrue(texts.toString(), texts.contains("La chronique du lundi") && texts.contains("La chronique du lundi #12"));

        // A link to the trailers page: the list of that type only
        shown = launcher.launch(VideoJobs.link("quabezo://open/video_page_cat_trailers"));
        assertEquals(VideoListFragment.class, shownFragment(shown).getClass());
        texts = Launcher.visibleTexts(shown);
        assertTrue(texts.toString(), texts.contains("Bandes-annonces") && texts.contains("Bande-annonce de Borealis"));
        assertFalse(texts.toString(), texts.contains("La chronique du lundi #12"));

        // The web API out of reach: the summary shows its error state instead of blocks
        webApi.server().stop();
        final Activity failed = launcher.launch(DefaultFragmentToolbarActivity.createIntent(RuntimeEnvironment.getApplication(),
                "Vidéos", VideoSummaryFragment.class, null));
        texts = Launcher.visibleTexts(failed);
        assertTrue(texts.toString(), texts.contains(failed.getString(R.string.default_error_text)));
        assertFalse(texts.toString(), texts.contains("Chroniques"));
    }

    private static Fragment shownFragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
