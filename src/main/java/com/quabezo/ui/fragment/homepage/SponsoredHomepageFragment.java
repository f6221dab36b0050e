/*
 * Shows a sponsored homepage section as a list of JVContentBean cards, configured entirely from
 * the fragment arguments that newInstance writes. The stored cellType, read through isBigCell,
 * decides the card layout, the span count, the view type and the presenter that renders cells,
 * which keeps all four consistent. The category, type and event filters and the title used for
 * screen tracking are read back from those same arguments. The section always turns on a banner
 * and inserted ads.
 */
package com.quabezo.ui.fragment.homepage;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.quabezo.ui.fragment.homepage.list.DefaultBeanListFragment;
import com.gardenor.analytics.TagManager;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import app.cells.OfflineAdViewHolder;
import app.support.BatchTracker;
import card.presenter.BigCardPresenter;
import card.presenter.CellPresenter;
import card.presenter.SmallCardPresenter;

public class SponsoredHomepageFragment extends DefaultBeanListFragment<JVContentBean> {
	public static SponsoredHomepageFragment newInstance(String title, String categories, String types,
	                                                    String events, CellType cellType) {
		// The keys stored here are the ones the getters and trackScreen read back, so renaming one
		// means changing both sides.
		Bundle args = AbstractRecyclerFragment.createArguments(4);
		args.putString("title", title);
		args.putString("categories", categories);
		args.putString("types", types);
		args.putString("events", events);
		args.putSerializable("cellType", cellType);
		
		SponsoredHomepageFragment fragment = new SponsoredHomepageFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * False when there are no arguments, or when cellType is SMALL or absent, so small cells are
	 * the default.
	 */
	final boolean isBigCell() {
		return getArguments() != null && getArguments().getSerializable("cellType") == CellType.BIG;
	}
	
	public enum CellType {
		BIG,
		SMALL
	}
	
	@Override
	protected Class<? extends JVContentBean> getDataClass() {
		return JVContentBean.class;
	}
	
	@Override
	protected String getCategories() {
		// Requires arguments set by newInstance; with no arguments, getArguments() is null and
		// this call throws.
		return getArguments().getString("categories");
	}
	
	@Override
	protected String getTypes() {
		return getArguments().getString("types");
	}
	
	@Override
	protected String getEvents() {
		return getArguments().getString("events");
	}
	
	@NonNull
	protected int[] getCardLayouts() {
		return isBigCell() ? new int[]{R.layout.card_big_default} :
				new int[]{R.layout.card_small_default};
	}
	
	protected int getSpanCount() {
		// Kept in step with getCardLayouts: big cards get two spans, small cards one.
		return isBigCell() ? 2 : 1;
	}
	
	@Override
	protected String getScreenName() {
		// Returns null; trackScreen builds its own title-based screen name instead.
		return null;
	}
	
	protected void trackScreen() {
		// The GA screen name is the prefix plus the title argument, so title "Deals" gives
		// "HomePage_Deals", while the page-visit tracker receives only the bare prefix.
		TagManager.ga().screen("HomePage_" + getArguments().getString("title")).tag();
		BatchTracker.INSTANCE.trackPageVisit("HomePage_");
	}
	
	@Override
	protected com.quabezo.ui.fragment.homepage.list.DefaultBeanListFragment<JVContentBean>.DefaultBeanListCardViewAdapter createAdapter
			(EasyRecyclerContainerView<JVContentBean> recyclerView) {
		// An anonymous subclass, so each override can read isBigCell from this fragment's
		// arguments.
		return new DefaultBeanListCardViewAdapter(recyclerView) {
			@Override
			protected int getDataViewType(JVContentBean object, int listPosition) {
				// All big cells share one view type; small cells keep the default per-item view
				// type.
				return isBigCell() ? R.id.big_view_type :
						super.getDataViewType(object, listPosition);
			}
			
			@Override
			protected void onBindData(OfflineAdViewHolder holder, JVContentBean object, int listPosition, int viewType) {
				super.onBindData(holder, object, listPosition, viewType);
				
				// Posted every time onBindData runs, after the default binding has finished.
				new TagEvent("home", "clic", "ad_section").post();
			}
			
			@Override
			protected CellPresenter<JVContentBean, OfflineAdViewHolder> createRenderer() {
				// The presenter choice follows isBigCell, matching the layout returned by
				// getCardLayouts.
				return isBigCell()
						? new BigCardPresenter<JVContentBean>(inflater,
						getScreenName())
						: new SmallCardPresenter<JVContentBean>(
								inflater, getScreenName());
			}
		};
	}
	
	@Override
	protected Screen getTagScreen() {
		return Screen.HP_SPECIAL_OPS;
	}
	
	@Override
	protected int getBannerPosition() {
		return R.string.hub_other_banner;
	}
	
	@Override
	public boolean hasBanner() {
		return true;
	}
	
	@Override
	public boolean hasInsertedAds() {
		return true;
	}
}
