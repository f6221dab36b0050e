/*
 * Starts the TV app with a television configuration and checks the browse screen: 7 rows, the
 * titles in three video rows and the hot games row. It then uses the browse fragment's click
 * listener, called directly, to open a row's full grid through its "more" tile and a game's
 * details from its card. A game with an unloadable cover must still open details. Each wait is a
 * bounded loop of settles, followed by an assertion that reports the state when it fails.
 */
package com.quabezo.ui.tv;

import android.app.Activity;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.quabezo.R;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.games.Game;
import com.quabezo.ui.tv.activity.GameDetailsActivity;
import com.quabezo.ui.tv.activity.MainActivity;
import com.quabezo.ui.tv.activity.VerticalGridActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The TV app from its launcher: rows of videos and games, a row's full grid, a game's details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w960dp-h540dp-television")
public class TvBrowseJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void rowsShowTheApisVideosAndGamesAndOpenGridAndDetails() {
        final Launcher launcher = new Launcher();
        final MainActivity main = TvJobs.startTv(launcher);
        final BrowseFragment browse = TvJobs.browse(main);
        final ObjectAdapter rows = browse.getAdapter();
        // The count covers every row the adapter holds, not just those checked below.
        assertEquals(7, rows.size());

        final ListRow chronicles = TvJobs.row(launcher, rows, main.getString(R.string.chronicles));
        assertEquals(Arrays.asList("La chronique du lundi #12"), TvJobs.titles(chronicles));
        assertEquals(Arrays.asList("Bande-annonce de Borealis"), TvJobs.titles(TvJobs.row(launcher, rows, main.getString(R.string.trailers))));
        assertEquals(Arrays.asList("Gaming Live du vendredi"), TvJobs.titles(TvJobs.row(launcher, rows, main.getString(R.string.gaming_live))));
        final ListRow awaited = TvJobs.row(launcher, rows, main.getString(R.string.hot_games));
        assertTrue(TvJobs.titles(awaited).toString(), TvJobs.titles(awaited).contains("Borealis"));

        // The row's "more" tile (screen type 13 for the video rows) opens the row's full grid.
        browse.getOnItemViewClickedListener().onItemClicked(null, 13, null, chronicles);
        // The click goes straight to the listener with no view holders; the row argument tells it
        // which row's grid to open.
        launcher.settle();
        final Activity grid = launcher.current();
        assertTrue("more tile: " + grid, grid instanceof VerticalGridActivity);
        final ObjectAdapter cards = ((VerticalGridFragment) grid.getFragmentManager().findFragmentById(R.id.grid_fragment)).getAdapter();
        // The grid's cards arrive after the activity opens, so this polls up to 20 settles until
        // the adapter is no longer empty.
        for (int i = 0; i < 20 && cards.size() == 0; i++) {
            launcher.settle();
        }
        assertEquals("La chronique du lundi #12", ((JVBean) cards.get(0)).getTitle());

        // A game's card opens its details, completed from the API's game page.
        final Object borealis = TvJobs.item(awaited, "Borealis");
        // TvJobs.card supplies the card view for this item in the hot games row, since this click
        // passes a view holder.
        browse.getOnItemViewClickedListener().onItemClicked(TvJobs.card(main, awaited, borealis), borealis, null, awaited);
        for (int i = 0; i < 10 && !(launcher.current() instanceof GameDetailsActivity); i++) {
            launcher.settle();
        }
        final Activity details = launcher.current();
        assertTrue("game card: " + details, details instanceof GameDetailsActivity);
        // The details are completed later, so this polls until the title shows.
        for (int i = 0; i < 10 && !Launcher.visibleTexts(details).contains("Borealis"); i++) {
            launcher.settle();
        }
        assertTrue(Launcher.visibleTexts(details).toString(), Launcher.visibleTexts(details).contains("Borealis"));

        // A game's card whose cover can't be loaded still opens its details.
        final Game rally = JVGsonConverter.getGson(main).fromJson("{\"id\":4003,\"category\":8,\"title\":\"Cinder Rally\",\"coverUrl\":\""
                + webApi.server().baseUrl() + "/media/none.jpg\"}", Game.class);
        // The Game is parsed with the app's own Gson, its cover URL pointing at a media path on
        // the test server.
        browse.getOnItemViewClickedListener().onItemClicked(TvJobs.card(main, awaited, rally), rally, null, awaited);
        launcher.settle();
        // It must be a new details activity, distinct from the Borealis one.
        assertTrue("game card without cover: " + launcher.current(), launcher.current() instanceof GameDetailsActivity && launcher.current() != details);
    }
}
