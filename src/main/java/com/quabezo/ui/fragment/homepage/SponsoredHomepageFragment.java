package com.quabezo.ui.fragment.homepage;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.core.holder.BeanViewHolder;
import com.quabezo.core.list.adapter.card.BigCardRenderer;
import com.quabezo.core.list.adapter.card.CardRenderer;
import com.quabezo.core.list.adapter.card.SmallCardRenderer;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.quabezo.ui.fragment.homepage.list.DefaultBeanListFragment;
import com.quabezo.util.ScreenTracker;
import com.gardenor.analytics.TagManager;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

public class SponsoredHomepageFragment extends DefaultBeanListFragment<JVContentBean> {
	public static SponsoredHomepageFragment newInstance(String title, String categories, String types,
	                                                    String events, CellType cellType) {
		// The extra keys below are read back by the getters, so their names must stay in sync.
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
	
	final boolean isBigCell() {
		// Missing arguments or cellType fall back to small cells; == works because a deserialized
		// enum is the same constant.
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
		// Assumes arguments from newInstance; gives null if no categories were passed.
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
	
	@Override
	@NonNull
	protected int[] getCardLayouts() {
		// Layouts, span count, view type and renderer all follow cellType and must change
		// together.
		return isBigCell() ? JVBeanRecyclerFragment.BIG_CARD_LAYOUTS :
				JVBeanRecyclerFragment.SMALL_CARD_LAYOUTS;
	}
	
	@Override
	protected int getSpanCount() {
		// Big cells span two columns, small cells one.
		return isBigCell() ? 2 : 1;
	}
	
	@Override
	protected String getScreenName() {
		// Null is also what both card renderers receive as their screen name.
		return null;
	}
	
	@Override
	protected void trackScreen() {
		// The analytics name includes the title, e.g. "Promo" gives "HomePage_Promo"; the screen
		// tracker only gets the bare prefix.
		TagManager.ga().screen("HomePage_" + getArguments().getString("title")).tag();
		ScreenTracker.INSTANCE.track("HomePage_");
	}
	
	@Override
	protected com.quabezo.ui.fragment.homepage.list.DefaultBeanListFragment<JVContentBean>.DefaultBeanListCardViewAdapter createAdapter
			(EasyRecyclerContainerView<JVContentBean> recyclerView) {
		return new DefaultBeanListCardViewAdapter(recyclerView) {
			@Override
			protected int getDataViewType(JVContentBean object, int listPosition) {
				// All big cells share one view type; small cells keep the parent's per-bean type.
				return isBigCell() ? R.id.big_view_type :
						super.getDataViewType(object, listPosition);
			}
			
			@Override
			protected void onBindBean(BeanViewHolder holder, JVContentBean object, int listPosition) {
				super.onBindBean(holder, object, listPosition);
				
				// Posted on every bind, so one tag per card bound, not per click.
				new TagEvent("home", "clic", "ad_section").post();
			}
			
			@Override
			protected CardRenderer<JVContentBean, BeanViewHolder> createCardRenderer() {
				// Must match the view type chosen above.
				return isBigCell()
						? new BigCardRenderer<JVContentBean>(context,
						getScreenName())
						: new SmallCardRenderer<JVContentBean>(
								context, getScreenName());
			}
		};
	}
	
	@Override
	protected Screen getTagScreen() {
		return Screen.HP_SPECIAL_OPS;
	}
	
	@Override
	protected int getBannerTextRes() {
		return R.string.hub_other_banner;
	}
	
	@Override
	public boolean hasBanner() {
		return true;
	}
	
	@Override
	public boolean hasNativeAds() {
		return true;
	}
}
