/*
 * Shows wiki search results as a wiki list without swipe-to-refresh, driven by the search text
 * that createArgs stores. That text is added to the analytics tag parameters and is also returned
 * as the event data. Empty results show a search-specific image, title and subtitle.
 */
package com.quabezo.ui.fragment.homepage.wiki;

import android.os.Bundle;

import com.quabezo.R;
import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import java.util.HashMap;

import app.util.PreferencesManager;

public class WikiSearchFragment extends WikiListFragment {
	/**
	 * Only builds the arguments; the search text feeds both the query tag and getEventData.
	 */
	public static Bundle createArgs(String search) {
		Bundle bundle = AbstractRecyclerFragment.createArguments(26);
		bundle.putString("searchText", search);
		return bundle;
	}
	
	@Override
	protected boolean hasSwipeToRefresh() {
		return false;
	}
	
	@Override
	protected HashMap<String, String> createTagParams() {
		// Capacity 2 matches the two parameters put below.
		final HashMap<String, String> filters = new HashMap<>(2);
		
		// The EXCLUSION_FILTER preference, treated as false when unset, is reported as "Enable" or
		// "Disable".
		filters.put("Filter My Devices",
				PreferencesManager.getInstance(getContext())
						.getBoolean("EXCLUSION_FILTER",
								false) ?
						"Enable" : "Disable");
		// The value is null if no searchText argument was stored.
		filters.put("query", getArguments().getString("searchText"));
		
		return filters;
	}
	
	@Override
	protected String getScreenName() {
		return "Wiki_Search_Results";
	}
	
	@Override
	protected Screen getTagScreen() {
		return Screen.WIKI_SEARCH_RESULTS;
	}
	
	@Override
	protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Wiki> recyclerView) {
		return new Adapter(recyclerView);
	}
	
	@Override
	protected Object getEventData() {
		return getArguments().getString("searchText");
	}
	
	@Override
	protected int getEmptyImageRes() {
		return R.drawable.picto_loupe;
	}
	
	@Override
	protected int getEmptyTextRes() {
		return R.string.empty_search_title;
	}
	
	@Override
	protected int getEmptySubTextRes() {
		return R.string.empty_search_subtitle;
	}
}
