/*
 * Walks TV search from the remote's key to a details page. It submits queries straight to the
 * SearchFragment and waits, with TvJobs.row or a local loop, until the results adapter takes the
 * expected shape. It then queries the app's suggestion provider through the content resolver and
 * builds, from the cursor's columns, the intent system search would send. Each query reuses the
 * same results adapter, so every check reads what the latest submit left in it.
 */
package com.quabezo.ui.tv;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.quabezo.R;
import com.quabezo.ui.tv.activity.GameDetailsActivity;
import com.quabezo.ui.tv.activity.MainActivity;
import com.quabezo.ui.tv.activity.SearchActivity;
import com.quabezo.ui.tv.fragment.SearchFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** TV search: the search screen's games and videos rows, and the system search's suggestions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w960dp-h540dp-television")
public class TvSearchJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void searchShowsGamesAndVideosAndSystemSearchOpensAGame() {
        final Launcher launcher = new Launcher();
        final MainActivity main = TvJobs.startTv(launcher);

        // The remote's search key
        main.onSearchRequested();
        // The settle lets the started SearchActivity become the launcher's current activity.
        launcher.settle();
        final Activity search = launcher.current();
        assertTrue("search key: " + search, search instanceof SearchActivity);
        final SearchFragment fragment = (SearchFragment) search.getFragmentManager().findFragmentById(R.id.search_fragment);

        fragment.onQueryTextSubmit("Astra");
        final ObjectAdapter results = fragment.getResultsAdapter();
        final ListRow games = TvJobs.row(launcher, results, search.getString(R.string.search_games));
        assertTrue(TvJobs.titles(games).toString(), TvJobs.titles(games).contains("Astra"));
        final ListRow videos = TvJobs.row(launcher, results, search.getString(R.string.search_videos));
        assertTrue(TvJobs.titles(videos).toString(), TvJobs.titles(videos).contains("Test vidéo d'Astra"));
        // The games row must come first in the results.
        assertEquals(games, results.get(0));

        // A search that finds nothing shows the empty row.
        fragment.onQueryTextSubmit("zzzz");
        // Waits, up to 20 settles, for exactly one row with an empty adapter, the shape the
        // empty-result state leaves.
        for (int i = 0; i < 20 && !(results.size() == 1 && ((ListRow) results.get(0)).getAdapter().size() == 0); i++) {
            launcher.settle();
        }
        assertEquals(search.getString(R.string.search_empty_text), ((ListRow) results.get(0)).getHeaderItem().getName());

        // A new search sent before the last one is answered shows only its own results.
        fragment.onQueryTextSubmit("Astra");
        fragment.onQueryTextSubmit("zzzz");
        // A single settle, then exactly one empty-text row: nothing from the Astra query may
        // remain beside it.
        launcher.settle();
        assertEquals(1, results.size());
        assertEquals(search.getString(R.string.search_empty_text), ((ListRow) results.get(0)).getHeaderItem().getName());

        // The system search asks the provider, then opens the chosen suggestion's game.
        final Cursor suggestions = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.quabezo/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Borealis"),
                null, null, new String[]{"Borealis"}, null);
        // A first row exists only if the provider matched Borealis. The query term goes both in
        // the path and as the selection argument.
        assertTrue(suggestions.moveToFirst());
        // The second query drops the path term and asks for a term nothing matches.
        assertNull("no suggestion, no cursor", RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.quabezo/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, null, new String[]{"zzzz"}, null));
        assertEquals("Borealis", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // The action, the explicit class and the extra data mirror how system search launches a
        // suggestion, the same shape TvDetailsErrorJobTest uses.
        final Intent chosen = new Intent(suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)))
                .setClass(RuntimeEnvironment.getApplication(), GameDetailsActivity.class)
                .putExtra(SearchManager.EXTRA_DATA_KEY, suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
        // Closed once its columns are read, before the details page starts.
        suggestions.close();
        final Activity details = launcher.launch(chosen);
        for (int i = 0; i < 10 && !Launcher.visibleTexts(details).contains("Borealis"); i++) {
            launcher.settle();
        }
        assertTrue(Launcher.visibleTexts(details).toString(), Launcher.visibleTexts(details).contains("Borealis"));
    }
}
