/*
 * Article carousel for the summary's "reviews" slice, laid out like the previews block. Cells come
 * from an InflatingPresenter for the games section. Type id 12 and the test banner and native ad
 * ids go into the article list opened from the header, and the analytics labels name tests.
 */
package com.quabezo.ui.fragment.block.summary.games;

import com.quabezo.R;
import com.quabezo.models.api.articles.Test;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import cards.InflatingPresenter;
import app.cells.OfflineAdViewHolder;
import card.presenter.NativeAdPresenter;

public class TestsSummaryBlockFragment extends ArticleSummaryBlockFragment<Test> {

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Test> containerView) {
        // Like the previews block, this anonymous adapter only supplies the presenter; the base
        // adapter handles binding, click routing and listener registration.
        return new AbstractAdapter(containerView) {
            @Override
            protected NativeAdPresenter<Test, OfflineAdViewHolder> createCellFactory() {
                return new InflatingPresenter<>(
                        mInflater,
                        TestsSummaryBlockFragment.this.getSection());
            }
        };
    }

    @Override
    protected int getTypeId() {
        return 12;
    }

    @Override
    protected int getBannerAdId() {
        return R.string.game_list_tests_banner;
    }

    @Override
    protected int getNativeAdId() {
        return R.string.game_list_tests_native;
    }

    @Override
    protected int getTitleRes() {
        return R.string.tests;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Test";
    }

    /**
     * The key "reviews" picks this block's slice from the parent's Summary; an absent key gives a
     * null page, which hides the block.
     */
    @Override
    protected String getSummaryType() {
        return "reviews";
    }

    @Override
    protected String getSwipeLabel() {
        return "Tests_Horizontal_List";
    }
}
