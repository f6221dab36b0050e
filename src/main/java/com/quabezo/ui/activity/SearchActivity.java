/*
 * Phone search screen that keeps one EditText in its layout and swaps fragments below it. Every
 * text change posts a SearchQueryEvent, first popping the results page if it is showing, so the
 * suggestions fragment follows the typed text. The search action or Enter submits. The first
 * non-blank submit replaces the suggestions with a SearchResultPagerFragment tagged "results" on
 * the back stack, and later submits while it shows only post the new query. Whether results are on
 * screen is read from the fragment manager by that tag.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.ui.fragment.search.SearchResultPagerFragment;
import com.quabezo.ui.fragment.search.SearchSuggestionsFragment;

import org.greenrobot.eventbus.EventBus;

import base.BaseLayoutActivity;

/**
 * Search on the phone. While the user types, the suggestions (history and trending for an empty
 * query, completions otherwise) follow the text through SearchQueryEvent; submitting shows the
 * results pager, one tab per content type.
 */
public class SearchActivity extends BaseLayoutActivity {
    /**
     * Tag of the results pager; finding a fragment with it is how the activity knows results are
     * on screen.
     */
    private static final String TAG_RESULTS = "results";

    private EditText searchText;

    /**
     * Carries the current query text to subscribers of the default EventBus; posted on every edit
     * and on a submit while results show.
     */
    public static class SearchQueryEvent {
        private final String query;

        public SearchQueryEvent(String query) {
            this.query = query;
        }

        public String getQuery() {
            return query;
        }
    }

    public static void launch(Activity activity) {
        launchWithAnimation(activity, true);
    }

    /**
     * fromToolbar: the caller already animated its toolbar away, so no window transition is
     * played; otherwise the search screen fades in.
     */
    public static void launchWithAnimation(Activity activity, boolean fromToolbar) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
        if (fromToolbar) {
            // Passing 0 for both animations plays no window transition at all.
            activity.overridePendingTransition(0, 0);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged reacts, so each edit yields one event carrying the whole
                // text.
                onQueryChanged(s.toString());
            }
        });
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter arrives as a key event, not an IME action; only ACTION_DOWN counts,
            // so one press submits once. The event is null for IME actions, hence the null check.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                submit(searchText.getText().toString());
                // Returning true consumes the action.
                return true;
            }
            return false;
        });

        // The suggestions start with a null query; on recreation the restored fragment is kept
        // instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SearchSuggestionsFragment.newInstance(null))
                    .commit();
        }
    }

    private boolean isShowingResults() {
        return getSupportFragmentManager().findFragmentByTag(TAG_RESULTS) != null;
    }

    /** Typing goes back from the results to the suggestions, which follow the text. */
    private void onQueryChanged(String query) {
        if (isShowingResults()) {
            // The pop runs immediately, so the suggestions are back in the container before the
            // event below is posted; with results for "zelda" shown, typing "zeldas" pops to the
            // suggestions, and then the "zeldas" event is posted.
            getSupportFragmentManager().popBackStackImmediate();
        }
        EventBus.getDefault().post(new SearchQueryEvent(query));
    }

    /** An empty query keeps the suggestions (history and trending) instead of results. */
    private void submit(String query) {
        // Whitespace-only input counts as empty: "  " trims to "" and nothing happens.
        if (TextUtils.isEmpty(query.trim())) {
            return;
        }
        Fragment results = getSupportFragmentManager().findFragmentByTag(TAG_RESULTS);
        if (results != null) {
            // Results already showing: the pager gets the new query through the bus instead of
            // being stacked a second time.
            EventBus.getDefault().post(new SearchQueryEvent(query));
        } else {
            // The replace goes on the back stack, so Back or the next edit pops it to return to
            // the suggestions.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SearchResultPagerFragment.newInstance(query), TAG_RESULTS)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
