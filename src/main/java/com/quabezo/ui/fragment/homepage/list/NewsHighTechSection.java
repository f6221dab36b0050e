/*
 * Horizontal summary block of high-tech news for the home page. extractData merges the summary's
 * "news" items with its "bonplan" items and sorts them newest first. Opening the full list starts
 * DefaultFragmentToolbarActivity with a NewsListFragment. That fragment gets this block's type id,
 * title and ad unit ids as arguments, so both screens share the same ads and labels.
 */
package com.quabezo.ui.fragment.homepage.list;

import cards.InflatingPresenter;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.cells.OfflineAdViewHolder;

import card.presenter.NativeAdPresenter;

import com.quabezo.R;
import com.quabezo.models.api.common.Summary;
import com.quabezo.models.api.news.News;
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity;
import com.quabezo.ui.fragment.block.summary.games.ArticleSummaryBlockFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsHighTechSection extends ArticleSummaryBlockFragment<News> {

    @Override
    protected String getTitle() {
        return getString(R.string.news_high_tech);
    }

    @Override
    protected String getSummaryType() {
        return "news";
    }

    @Override
    protected int getTypeId() {
        // Becomes NewsListFragment's action code in createListIntent. That fragment maps 50 to its
        // high-tech screen name.
        return 50;
    }

    @Override
    protected int getBannerAdId() {
        return R.string.tech_list_news_banner;
    }

    @Override
    protected int getNativeAdId() {
        return R.string.tech_list_news_native;
    }

    @Override
    protected String getSection() {
        return "JVtech_homepage";
    }

    @Override
    protected int getTitleRes() {
        return R.string.news_high_tech;
    }

    @Override
    public int getRecyclerOrientation() {
        return RecyclerView.HORIZONTAL;
    }

    @Override
    protected boolean isMoreTextDark() {
        return true;
    }

    @Override
    protected void openFullList() {
        // Starts the same intent that createListIntent gives to outside callers.
        startActivity(createListIntent(getContext()));
    }

    @Override
    public Intent createListIntent(Context context) {
        // The title is read through the given context, so the intent can be built from any
        // context.
        return DefaultFragmentToolbarActivity.createIntent(context, context.getResources().getString(getTitleRes()), NewsListFragment.class, NewsListFragment.createArguments(getTypeId(), getTitleRes(), getBannerAdId(), getNativeAdId()));
    }

    @Override
    protected String getReadMoreLabel() {
        return "HighTech_news";
    }

    @Override
    protected String getSwipeLabel() {
        return "HighTech_news_List";
    }

    @Override
	protected Collection<News> extractData(Summary summary) {
		// A null summary gives null, not an empty collection.
		if (summary == null) {
			return null;
		}

		// Both lists are copied into new ArrayLists, so merging and sorting never change the
		// summary's own lists.
		final List<News> list = new ArrayList<>(summary.getData(getSummaryType()));
		final List<News> bpList = new ArrayList<>(summary.<News>getData("bonplan"));
		list.addAll(bpList);
		// Descending by publish date, because n2 is compared with n1. A later item sorts before an
		// earlier one. Every item needs a non-null publish date.
		Collections.sort(list, new Comparator<News>() {
			@Override
			public int compare(News n1, News n2) {
				return n2.getPublishDate().compareTo(n1.getPublishDate());
			}

			@Override
			public boolean equals(Object obj) {
				return obj instanceof News;
			}
		});
		return list;
	}

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<News> recycler) {
        return new AbstractAdapter(recycler) {
            @Override
            protected NativeAdPresenter<News, OfflineAdViewHolder> createCellFactory() {
                // Cells are inflated with this block's section string.
                return new InflatingPresenter<>(mInflater, getSection());
            }
        };
    }
}
