/*
 * Carousel of wiki items from the summary's "tipsnews" slice, built directly on the base block
 * rather than on the article or game bases. Its header opens a NewsListFragment titled with the
 * etajv string, and that list receives type id 19 and the guide banner and native ad ids. Realm
 * stays enabled by default, so the offline query is opened and holders follow it while attached.
 * createActionEvent returns null, so a tapped cell that goes to the paginated viewer passes no
 * action event.
 */
package com.quabezo.ui.fragment.block.summary.games;

import com.quabezo.R;
import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity;
import com.quabezo.ui.fragment.block.summary.AbstractSummaryBlockFragment;
import com.quabezo.ui.fragment.homepage.list.NewsListFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import cards.InflatingPresenter;
import app.cells.OfflineAdViewHolder;
import card.presenter.NativeAdPresenter;

public class WikiSummaryBlockFragment extends AbstractSummaryBlockFragment<Wiki> {
    @Override
    protected void openFullList() {
        // The same title resource gives the toolbar text through getTitle and is also passed as an
        // id in the list arguments.
        startActivity(DefaultFragmentToolbarActivity.createIntent(getContext(),
                getTitle(),
                NewsListFragment.class,
                NewsListFragment.createArguments(getTypeId(), R.string.etajv, getBannerAdId(), getNativeAdId())
        ));
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Wiki> containerView) {
        // The cell presenter is an InflatingPresenter for this block's own section name.
        return new AbstractAdapter(containerView) {
            @Override
            protected NativeAdPresenter<Wiki, OfflineAdViewHolder> createCellFactory() {
                return new InflatingPresenter<>(
                        mInflater,
                        WikiSummaryBlockFragment.this.getSection());
            }
        };
    }

    @Override
    protected String getTitle() {
        return getString(R.string.etajv);
    }

    @Override
    protected Class<?> getDataClass() {
        return Wiki.class;
    }

    /**
     * These three values feed only openFullList; unlike the article base they are not abstract
     * hooks, so a subclass changes them by plain overriding.
     */
    protected int getTypeId() {
        return 19;
    }

    protected int getBannerAdId() {
        return R.string.guide_banner;
    }

    protected int getNativeAdId() {
        return R.string.guide_native;
    }

    /**
     * The null event is passed as it is to Navigator.openPaginatedList when a tapped item
     * qualifies for the paginated viewer.
     */
    @Override
    protected JVActionEvent createActionEvent() {
        return null;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Wiki";
    }

    @Override
    protected String getSummaryType() {
        return "tipsnews";
    }

    /**
     * Declared here because this class does not extend ArticleSummaryBlockFragment, which provides
     * the same default for the other blocks.
     */
    protected String getSection() {
        return "Games";
    }

    @Override
    protected String getSwipeLabel() {
        return "Wikis_Horizontal_List";
    }

    /**
     * Keeps the default light colour on the header's more text.
     */
    @Override
    protected boolean isMoreTextDark() {
        return false;
    }
}
