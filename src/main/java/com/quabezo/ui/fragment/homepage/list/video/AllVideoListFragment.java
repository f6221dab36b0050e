/*
 * Lists videos across all categories on the video homepage: filtering is off, the category and
 * platform constraints are null, and the type filter is a fixed comma-joined id list.
 */
package com.quabezo.ui.fragment.homepage.list.video;

import android.os.Bundle;
import android.text.TextUtils;

import com.quabezo.R;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;

public class AllVideoListFragment extends VideoListFragment {
	private static final Integer[] CATEGORY_IDS = {19, 14, 15, 16, 17, 145, 72, 20, 6};
	
	public static AllVideoListFragment newInstance() {
		Bundle args = AbstractRecyclerFragment.createArguments(7);
		// The title is stored as a string resource id through putInt, not as text.
		args.putInt("title", R.string.videos_all);
		
		AllVideoListFragment fragment = new AllVideoListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected String getScreenName() {
		return "Video_homepage";
	}
	
	@Override
	protected boolean isFilterEnabled() {
		return false;
	}
	
	@Override
	protected String getCategories() {
		return null;
	}
	
	protected String getPlatforms() {
		return null;
	}
	
	@Override
	protected String getTypes() {
		// Joins the ids in array order, giving "19,14,15,16,17,145,72,20,6".
		return TextUtils.join(",", CATEGORY_IDS);
	}
}
