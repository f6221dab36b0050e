/*
 * Runs a search and shows one tab per content type that has results, or an empty or error view.
 * startSearch posts an action event carrying the query on the EventBus, and onData receives the
 * Search on the main thread, lists the types with results and refreshes the pager. The fragment is
 * registered on the bus only between onStart and onStop. The loading, error, queryGeneration and
 * contentTypes fields go into the saved state and are restored in onCreate, so onCreateView can
 * rebuild the tabs without searching again. A SearchQueryEvent swaps the query and starts a new
 * search.
 */
package com.quabezo.ui.fragment.search;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.support.BatchTracker;
import app.util.ViewUtils;

import com.quabezo.R;
import com.quabezo.models.api.search.Search;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.SearchActivity;
import com.quabezo.ui.fragment.common.PagerFragment;
import com.quabezo.ui.fragment.more.IHomeAsUpEnable;
import com.quabezo.ui.widget.backport.tablayout.TabLayout;
import com.gardenor.analytics.TagManager;
import com.gardenor.core.progress.EasyLoadingFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultPagerFragment extends EasyLoadingFragment implements IHomeAsUpEnable {

    /**
     * True from startSearch until onData; it is restored so that a recreated fragment does not
     * post a second search while one is pending.
     */
    private boolean loading;
    /**
     * Picks the server-error visuals in updateEmptyView; startSearch clears it.
     */
    private boolean error;
    /**
     * Null means no result yet, which makes onCreateView search. An empty list means the search
     * found nothing. Otherwise the tab order follows Search.CONTENT_TYPES.
     */
    private List<String> contentTypes;
    private String searchText;
    /**
     * Goes up by one for each non-empty result and forms the upper 32 bits of the page item ids.
     */
    private int queryGeneration;

    private View progressBar;
    private ViewGroup emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptySubText;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private SparseArray<String> createCustomDimens() {
        SparseArray<String> array = new SparseArray<>(1);
        array.put(6, searchText);
        return array;
    }

    private JVActionEvent createSearchActionEvent() {
        // Action 20 with the query as its data is the request that onData answers.
        return new JVActionEvent.Builder(20).data(searchText).build();
    }

    private void startSearch() {
        ViewUtils.hideKeyboard(getActivity());
        error = false;
        // Set before posting, so a result delivered straight away still clears it in onData.
        loading = true;
        EventBus.getDefault().post(createSearchActionEvent());
    }

    public SearchResultPagerFragment() {
    }

    public static SearchResultPagerFragment newInstance(String searchText) {
        Bundle args = new Bundle();
        args.putString("searchText", searchText);

        SearchResultPagerFragment fragment = new SearchResultPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after each result and again when a view is rebuilt from saved results.
     */
    private void trackScreenView() {
        new TagEvent(Screen.SEARCH_RESULT).post();
        new TagEvent("content", "read_only", "").post();
        TagManager.ga().screen("Search_Results")
                .customDimens(createCustomDimens())
                .tag();
        BatchTracker.INSTANCE.trackPageVisit("Search_Results");
    }

    private void updateEmptyView() {
        int imageRes;
        int textRes;
        int subRes;
        if (error) {
            imageRes = R.drawable.vues_vides_server_error;
            textRes = R.string.default_error_text;
            subRes = R.string.default_error_subtext;
        } else {
            imageRes = R.drawable.vues_vides_results;
            textRes = R.string.search_empty_text;
            subRes = R.string.search_empty_subtext;
        }
        // Only the image is null-checked; the two text views must exist in the layout.
        if (emptyImage != null) {
            emptyImage.setImageResource(imageRes);
        }
        emptyText.setText(textRes);
        emptySubText.setText(subRes);
        int padding = getResources().getDimensionPixelOffset(R.dimen.search_empty_view_top_margin);
        // Only the top padding changes; the other three sides keep their layout values.
        emptyView.setPadding(emptyView.getPaddingLeft(), padding, emptyView.getPaddingRight(), emptyView.getPaddingBottom());
    }

    @Override
    public boolean onHomeAsUpSelected(MenuItem item) {
        Fragment currentFragment = ViewUtils.getCurrentFragment(getChildFragmentManager(), viewPager);
        // Up navigation goes to the visible page when it implements IHomeAsUpEnable; otherwise it
        // returns false.
        return currentFragment instanceof IHomeAsUpEnable && ((IHomeAsUpEnable) currentFragment).onHomeAsUpSelected(item);
    }

    @Override
    public View getProgressBar() {
        return progressBar;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchText = getArguments().getString("searchText");

        // Without saved state every field keeps its default, so contentTypes stays null and a
        // search starts in onCreateView.
        if (savedInstanceState != null) {
            loading = savedInstanceState.getBoolean("loading");
            error = savedInstanceState.getBoolean("error");
            queryGeneration = savedInstanceState.getInt("queryGeneration");

            contentTypes = savedInstanceState.getStringArrayList("contentTypes");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_pager, container, false);
        viewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        emptyImage = emptyView.findViewById(R.id.empty_image);
        emptyText = emptyView.findViewById(R.id.empty_text);
        emptySubText = emptyView.findViewById(R.id.empty_sub_text);

        pagerAdapter = new SearchPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Each child page that listens for selection is told whether it is now the visible one.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment currentFragment = ViewUtils.getCurrentFragment(getChildFragmentManager(), viewPager);
                if (getChildFragmentManager().getFragments() != null) {
                    for (Fragment fragment : getChildFragmentManager().getFragments()) {
                        if (fragment instanceof PagerFragment.OnPageSelectedListener) {
                            ((PagerFragment.OnPageSelectedListener) fragment).onSelectionChanged(fragment == currentFragment);
                        }
                    }
                }
            }
        });
        viewPager.setCurrentItem(0);

        if (contentTypes == null) {
            // While there are no results, the loading state shows; the search is posted only if
            // none is already pending from before recreation.
            startLoading(false);

            if (!loading) {
                startSearch();
            }
        } else {
            ViewUtils.hideKeyboard(getActivity());
            trackScreenView();
            // A restored empty result shows the empty view at once, with no fade.
            if (contentTypes.isEmpty()) {
                updateEmptyView();
                progressBar.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                // Restored types rebuild the tabs, which then replace the progress bar.
                pagerAdapter.notifyDataSetChanged();
                fadeViews(false, new View[]{progressBar}, new View[]{viewPager});
            }
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onData(Search search) {
        loading = false;
        // Both a null and an empty result store an empty list rather than null, so a later
        // onCreateView shows the empty view instead of searching again.
        if (search == null || search.isEmpty()) {
            contentTypes = new ArrayList<>();
            pagerAdapter.notifyDataSetChanged();
            updateEmptyView();
            fadeViews(true, new View[]{progressBar}, new View[]{emptyView});
        } else {
            contentTypes = new ArrayList<>();
            // For example, if only games and news have a count above zero, there are two tabs, in
            // the order of CONTENT_TYPES.
            for (String contentType : Search.CONTENT_TYPES) {
                if (search.getTotalCount(contentType) > 0) {
                    contentTypes.add(contentType);
                }
            }
            // Bumped before notifying so getItemId yields ids unused by the old pages.
            queryGeneration++;
            pagerAdapter.notifyDataSetChanged();
            fadeViews(true, new View[]{progressBar}, new View[]{viewPager});
        }
        trackScreenView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("loading", loading);
        outState.putBoolean("error", error);
        outState.putInt("queryGeneration", queryGeneration);

        if (contentTypes != null) {
            // A copy is stored because putStringArrayList takes an ArrayList.
            outState.putStringArrayList("contentTypes", new ArrayList<>(contentTypes));
        }
    }

    @Subscribe
    public final void onSearchQueryChanged(SearchActivity.SearchQueryEvent event) {
        // The old tabs stay in place until onData replaces contentTypes.
        searchText = event.getQuery();

        startLoading(true);
        startSearch();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Results are delivered only while started; unregistering in onStop stops delivery to a
        // stopped fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @NonNull
    @Override
    public View[] viewsToHideDuringLoading() {
        // Both the tabs and the empty view stay hidden while loading, so stale results do not show
        // under the progress bar.
        return new View[]{viewPager, emptyView};
    }

    /**
     * FragmentPagerAdapter tags page fragments by item id in the child fragment manager. A page
     * already created for an item id is reused instead of being rebuilt through getItem.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {
        SearchPagerAdapter() {
            // Pages live in the child fragment manager, which is also where onPageSelected and
            // onHomeAsUpSelected look them up.
            super(SearchResultPagerFragment.this.getChildFragmentManager());
        }

        @Override
        public int getCount() {
            // Zero tabs until the first result arrives or one is restored.
            return contentTypes == null ? 0 : contentTypes.size();
        }

        @Override
        public long getItemId(int position) {
            // The generation fills the high 32 bits and the position the low bits. With generation
            // 1, position 2 gives 4294967296 + 2 = 4294967298, so each new result set uses fresh
            // page tags instead of reusing pages built for an earlier query.
            return ((long) queryGeneration << 32) | position;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE for every page makes notifyDataSetChanged drop all existing pages and
            // rebuild them through getItem.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // The page at the current item when it is built gets true as its default-page flag.
            return SearchDetailsFragment.newInstance(contentTypes.get(position), searchText, viewPager.getCurrentItem() == position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int resId = 0;
            // Each of the five types maps to its own tab title string.
            switch (contentTypes.get(position)) {
                case "VIDEOS":
                    resId = R.string.search_videos;
                    break;
                case "ARTICLES":
                    resId = R.string.search_articles;
                    break;
                case "NEWS":
                    resId = R.string.search_news;
                    break;
                case "GAMES":
                    resId = R.string.search_games;
                    break;
                case "WIKIS":
                    resId = R.string.search_wiki;
                    break;
            }
            return getString(resId);
        }
    }
}
