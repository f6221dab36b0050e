/*
 * Configures a home list of Wiki items: it fixes the data class to Wiki, turns off the options
 * menu and the exclusion filter, and declares a banner. It also supplies an adapter whose cells
 * are drawn by a BigCardPresenter tagged with this fragment's screen name.
 */
package com.quabezo.ui.fragment.homepage.wiki;

import com.quabezo.R;
import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.quabezo.ui.fragment.homepage.list.HomeListFragment;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import app.cells.OfflineAdViewHolder;

import card.presenter.BigCardPresenter;
import card.presenter.CellPresenter;

public abstract class WikiListFragment extends HomeListFragment<Wiki>
{

	@Override
	protected void loadInitialSuper()
	{
		super.loadInitialSuper();
	}

	@Override
	protected boolean supportsOptionsMenu()
	{
		return false;
	}

	@Override
	protected int getBannerPosition()
	{
		return R.string.game_guide_banner;
	}

	@Override
	protected Class<? extends Wiki> getDataClass()
	{
		return Wiki.class;
	}

	@Override
	protected boolean supportsExclusionFilter()
	{
		return false;
	}

	@Override
	public boolean hasBanner()
	{
		return true;
	}

	/**
	 * Declared as an inner class so the presenter can read the enclosing fragment's screen name
	 * through WikiListFragment.this.
	 */
	protected class Adapter extends JVBeanRecyclerFragment<Wiki>.JVBeanCardViewAdapter
	{
		public Adapter(EasyRecyclerContainerView<Wiki> fragment)
		{
			super(fragment);
		}

		@Override
		protected CellPresenter<Wiki, OfflineAdViewHolder> createRenderer()
		{
			return new BigCardPresenter<>(inflater, WikiListFragment.this.getScreenName());
		}

	}
}
