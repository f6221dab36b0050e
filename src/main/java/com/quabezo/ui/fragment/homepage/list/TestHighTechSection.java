/*
 * Configures a horizontally scrolling summary block of high-tech test articles for type id 51. It
 * supplies the titles, the banner and native ad units, and the section, swipe and read-more
 * tracking labels that ArticleSummaryBlockFragment consumes.
 */
package com.quabezo.ui.fragment.homepage.list;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.quabezo.R;
import com.quabezo.models.api.articles.Test;
import com.quabezo.ui.fragment.block.summary.games.ArticleSummaryBlockFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import app.cells.OfflineAdViewHolder;

import cards.InflatingPresenter;

import card.presenter.NativeAdPresenter;

public class TestHighTechSection extends ArticleSummaryBlockFragment<Test>
{
    @Override
    protected int getTypeId() {
        return 51;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.test_high_tech);
    }

    @Override
    protected int getBannerAdId() {
        return R.string.tech_list_review_banner;
    }

    @Override
    protected int getNativeAdId() {
        return R.string.tech_list_review_native;
    }

    @Override
    protected String getSection() {
        return "JVtech_homepage";
    }

    @Override
    protected int getTitleRes() {
        return R.string.test_high_tech;
    }

    @Override
    public int getRecyclerOrientation() {
        return LinearLayoutManager.HORIZONTAL;
    }

    @Override
    protected String getSwipeLabel() {
        return "HighTech_tests";
    }

    @Override
    protected String getSummaryType() {
        return "reviews";
    }

    @Override
    protected String getReadMoreLabel() {
        return "HighTech_tests_List";
    }

    @Override
    protected boolean isMoreTextDark()
    {
        return true;
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Test> recyclerView)
    {
        // Each cell is drawn by an InflatingPresenter built with the same section string returned
        // by getSection.
        return new AbstractAdapter(recyclerView)
        {
            @Override
            protected NativeAdPresenter<Test, OfflineAdViewHolder> createCellFactory() {
                return new InflatingPresenter<Test>(mInflater, getSection());
            }
        };
    }
}
