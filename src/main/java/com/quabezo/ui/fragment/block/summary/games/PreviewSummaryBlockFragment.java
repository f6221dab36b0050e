/*
 * Article carousel for the summary's "previews" slice. Its adapter binds cells through an
 * InflatingPresenter for the games section. Type id 11 and the preview banner and native ad ids go
 * into the article list opened from the header. The Read_more and Swipe events are labelled for
 * previews.
 */
package com.quabezo.ui.fragment.block.summary.games;

import com.quabezo.R;
import com.quabezo.models.api.articles.Preview;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import cards.InflatingPresenter;
import app.cells.OfflineAdViewHolder;
import card.presenter.NativeAdPresenter;

public class PreviewSummaryBlockFragment extends ArticleSummaryBlockFragment<Preview> {

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Preview> containerView) {
        // An anonymous subclass of the base adapter, whose only job is to supply the presenter.
        // The base constructor calls createCellFactory, and because this presenter is not known to
        // be a ContentCellPresenter, it may not receive the offline query.
        return new AbstractAdapter(containerView) {
            @Override
            protected NativeAdPresenter<Preview, OfflineAdViewHolder> createCellFactory() {
                return new InflatingPresenter<>(
                        mInflater,
                        PreviewSummaryBlockFragment.this.getSection());
            }
        };
    }

    @Override
    protected int getTypeId() {
        return 11;
    }

    /**
     * String resource ids, passed unresolved to ArticleListFragment.createArguments.
     */
    @Override
    protected int getBannerAdId() {
        return R.string.game_list_preview_banner;
    }

    @Override
    protected int getNativeAdId() {
        return R.string.game_list_preview_native;
    }

    @Override
    protected int getTitleRes() {
        return R.string.previews;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Preview";
    }

    @Override
    protected String getSummaryType() {
        return "previews";
    }

    @Override
    protected String getSwipeLabel() {
        return "Previews_Horizontal_List";
    }
}
