package com.quabezo.ui.fragment.homepage;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quabezo.R;
import com.quabezo.api.utils.ReadStore;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.UserSteps;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.util.PreferencesManager;
import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The news feed holds news, videos and tests, dims what was read, and its type filter sheet narrows it to the chosen type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w360dp-h1600dp")
public class HomeFiltersJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    private static final String TEST = "Test d'Astra : un voyage réussi";

    /** The text colour of the type label of the card that shows the title. */
    private static int typeColor(Activity activity, String title) {
        final View titleView = Launcher.viewWithText(activity.findViewById(R.id.main_content), title);
        assertNotNull(title, titleView);
        return ((TextView) ((View) titleView.getParent()).findViewById(R.id.type)).getCurrentTextColor();
    }

    @Test
    public void readItemsAreDimmedAndTheTypeFilterNarrowsTheFeed() {
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("SWIPE", true);
        final Launcher launcher = new Launcher();
        final Activity main = UserSteps.home(launcher);

        // Further down the feed, among the news and videos: a test
        final RecyclerView feed = main.findViewById(R.id.main_content).findViewById(R.id.easy_list);
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(main).contains(TEST));
        assertTrue(Launcher.visibleTexts(main).toString(), Launcher.visibleTexts(main).contains(TEST));
        feed.scrollToPosition(0);
        launcher.settle();

        // Reading an item of the feed
        UserSteps.tap(main.findViewById(R.id.main_content), "Une nouvelle console annoncée");
        launcher.settle();
        assertFalse(launcher.current() instanceof MainActivity);
        assertTrue(ReadStore.getInstance().isRead(1001));

        // Back home, the news tab shown again dims the read item and not the others
        launcher.current().onBackPressed();
        launcher.settle();
        assertEquals(main, launcher.current());
        final BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.games);
        launcher.settle();
        tabs.setSelectedItemId(R.id.home);
        launcher.settle();
        final int dimmed = ContextCompat.getColor(main, R.color.colorOnSurfaceDark);
        assertEquals(dimmed, typeColor(main, "Une nouvelle console annoncée"));
        assertNotEquals(dimmed, typeColor(main, "Astra reçoit une grosse mise à jour"));

        // The type filter: video game tests only, ticked in the sheet, which a tap outside closes
        main.findViewById(R.id.typeActu).performClick();
        launcher.settle();
        final Fragment home = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
        final DialogFragment sheet = (DialogFragment) home.getChildFragmentManager().findFragmentByTag("ModalBottomSheet");
        Launcher.viewWithText(sheet.getDialog().getWindow().getDecorView(), main.getString(R.string.type_tests_gaming)).performClick();
        sheet.getDialog().cancel();
        launcher.settle();
        final List<String> texts = Launcher.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains(TEST));
        assertFalse(texts.toString(), texts.contains("Astra reçoit une grosse mise à jour"));
        assertFalse(texts.toString(), texts.contains("Gameplay d'Astra : les dix premières minutes"));
    }
}
