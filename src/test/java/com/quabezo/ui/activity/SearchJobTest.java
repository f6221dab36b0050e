/*
 * Opens search from the home's toolbar menu, then checks four things in order. An empty query
 * keeps SearchSuggestionsFragment with the trending games. Typing shows the web API's completions.
 * The query "astra" swaps in a results pager of five tabs, games first. Opening a game result adds
 * it to the history, which a later empty query lists between the history title and the trending
 * title. openSearch and submit hold the shared steps, and submit fires the search through the
 * keyboard's editor action.
 */
package com.quabezo.ui.activity;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.fragment.search.SearchDetailsFragment;
import com.quabezo.ui.fragment.search.SearchResultPagerFragment;
import com.quabezo.ui.fragment.search.SearchSuggestionsFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (job 32): from the home's search button, a query opens one tab per type; an empty one keeps history and trending. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SearchJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    /**
     * Clicks the home's search menu item through the Robolectric shadow and settles, then fails
     * unless the launcher's current activity is SearchActivity.
     */
    private static SearchActivity openSearch(Launcher launcher) {
        shadowOf(UserSteps.home(launcher)).clickMenuItem(R.id.menu_search);
        launcher.settle();
        assertTrue("search: " + launcher.current(), launcher.current() instanceof SearchActivity);
        return (SearchActivity) launcher.current();
    }

    private static void submit(Launcher launcher, SearchActivity search, String query) {
        final EditText text = search.findViewById(R.id.search_text);
        text.setText(query);
        // The search is started as the soft keyboard's search key would start it, through
        // onEditorAction with IME_ACTION_SEARCH; settling afterwards lets the results appear.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        launcher.settle();
    }

    @Test
    public void queryShowsATabPerTypeAndAnEmptyOneKeepsTrending() {
        final Launcher launcher = new Launcher();
        final SearchActivity search = openSearch(launcher);

        // An empty search keeps the suggestions: the web API's trending games (flagged _trending).
        submit(launcher, search, "");
        // An empty submission must leave the suggestions fragment in the container rather than
        // open results.
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchSuggestionsFragment);
        List<String> texts = Launcher.visibleTexts(search);
        assertTrue(texts.toString(), texts.contains("Astra") && texts.contains("Cinder Rally"));

        // While typing, the suggestions are the web API's completions.
        ((EditText) search.findViewById(R.id.search_text)).setText("cin");
        // Only the text changes here, with no submit, so the completions must follow text edits
        // alone.
        launcher.settle();
        texts = Launcher.visibleTexts(search);
        // "cin" matches Cinder Rally but not Astra, so Astra's absence shows that the trending
        // list was replaced by completions.
        assertTrue(texts.toString(), texts.contains("Cinder Rally") && !texts.contains("Astra"));

        submit(launcher, search, "astra");
        final Fragment shown = search.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue("results: " + shown, shown instanceof SearchResultPagerFragment);
        final ViewPager pager = shown.getView().findViewById(R.id.pager);
        // "astra" is found among games, news, articles, videos and wikis of the web API's data.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(search.getString(R.string.search_games), pager.getAdapter().getPageTitle(0).toString());
        // The first child fragment of the results pager must be the games tab's
        // SearchDetailsFragment.
        assertTrue(shown.getChildFragmentManager().getFragments().get(0) instanceof SearchDetailsFragment);
        texts = Launcher.visibleTexts(search);
        assertTrue(texts.toString(), texts.contains("Astra"));

        // A result opened goes into the history, which an empty query shows above the trending games.
        final RecyclerView games = shown.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.easy_list);
        final ArrayList<View> found = new ArrayList<>();
        games.findViewsWithText(found, "Astra", View.FIND_VIEWS_WITH_TEXT);
        // findContainingItemView climbs from the matched text view to its row in the RecyclerView,
        // and the row's click opens the result.
        games.findContainingItemView(found.get(0)).performClick();
        launcher.settle();
        assertTrue("result: " + launcher.current(), launcher.current() instanceof BlockActivity);
        // Finishing BlockActivity returns to the same SearchActivity instance, which the next
        // submit reuses.
        launcher.current().finish();
        launcher.settle();
        submit(launcher, search, "");
        texts = Launcher.visibleTexts(search);
        // The check relies on visibleTexts listing texts in screen order: history title, then
        // Astra, then trending title.
        assertTrue(texts.toString(), texts.indexOf(search.getString(R.string.search_history_title)) < texts.indexOf("Astra")
                && texts.indexOf("Astra") < texts.indexOf(search.getString(R.string.search_trending_title)));
    }
}
