/*
 * Configures a horizontal summary block of News guides for the tech homepage: type 52, the tech
 * guide banner and native ad units, the "JVtech_homepage" section, and labels for the read-more
 * link, summary type and swipe tracking. Its adapter builds cells with an InflatingPresenter given
 * the same section name.
 */
package com.quabezo.ui.fragment.homepage.list;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.quabezo.R;
import com.quabezo.models.api.news.News;
import com.quabezo.ui.fragment.block.summary.games.ArticleSummaryBlockFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import cards.InflatingPresenter;
import app.cells.OfflineAdViewHolder;
import card.presenter.NativeAdPresenter;

public class GuideHighTechSection extends ArticleSummaryBlockFragment<News> {

    @Override
    protected String getTitle() {
        return getString(R.string.guide_high_tech);
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<News> container) {
        return new AbstractAdapter(container) {
            @Override
            protected NativeAdPresenter<News, OfflineAdViewHolder> createCellFactory() {
                // The presenter gets the section string, so cells share the block's section.
                return new InflatingPresenter<>(mInflater, getSection());
            }
        };
    }

    @Override
    protected int getTypeId() {
        return 52;
    }

    @Override
    protected int getBannerAdId() {
        return R.string.tech_list_guide_banner;
    }

    @Override
    protected int getNativeAdId() {
        return R.string.tech_list_guide_native;
    }

    @Override
    protected String getSection() {
        return "JVtech_homepage";
    }

    @Override
    protected int getTitleRes() {
        return R.string.guide_high_tech;
    }

    @Override
    public int getRecyclerOrientation() {
        // Horizontal orientation makes the cards scroll sideways instead of stacking.
        return LinearLayoutManager.HORIZONTAL;
    }

    @Override
    protected String getReadMoreLabel() {
        return "HighTech_guides";
    }

    @Override
    protected String getSummaryType() {
        return "guides";
    }

    @Override
    protected String getSwipeLabel() {
        return "HighTech_guides_List";
    }

    @Override
    protected boolean isMoreTextDark() {
        // Asks for dark text on the more link.
        return true;
    }
}
