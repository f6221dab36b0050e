/*
 * Shows one titled, single-row horizontal carousel of items taken from the parent fragment's
 * summary, with a header that opens the full list. The parent must call requestFirstPage; until
 * then requestPage delivers a null page. Once requested, extractData pulls this block's slice,
 * keyed by getSummaryType, from the parent's Summary, and onPageLoaded hides the whole block when
 * nothing is left. A Realm opened in onCreate and closed in onDestroy feeds a live query of
 * offline beans. The inner adapter gives that query to its cell presenter and subscribes each
 * visible holder to it and to the EventBus.
 */
package com.quabezo.ui.fragment.block.summary;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.models.api.ads.Sponso;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.Summary;
import com.quabezo.models.api.news.News;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.realm.premium.OfflineBean;
import com.quabezo.ui.fragment.common.AbstractSummaryFragment;
import com.quabezo.util.premium.PremiumUtils;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.core.recycler.fragments.EasyRecyclerFragment;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.collection.IterUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import app.support.ImageLoader;
import org.greenrobot.eventbus.EventBus;
import deeplink.Navigator;
import app.cells.OfflineAdViewHolder;
import card.presenter.ContentCellPresenter;
import card.presenter.NativeAdPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply the title, the summary key, the full-list screen, the action event and the
 * adapter's cell presenter; the optional hooks below change analytics labels, Realm use and header
 * colour.
 */
public abstract class AbstractSummaryBlockFragment<T extends JVBean>
        extends EasyRecyclerFragment<T>
        implements PremiumUtils.RealmProvider {
    // Offline bean statuses observed by the cells
    private static final Integer[] statusFilter = {0, 1};
    /**
     * Set only by requestFirstPage; requestPage reads it to decide whether the parent's summary is
     * read at all.
     */
    protected boolean firstPageRequested;
    /**
     * Inflated in onCreateViewSpecific and returned by getFixedHeader, so it is null before the
     * view is created.
     */
    protected View headerView;
    /**
     * Live async query over offline beans whose status is in statusFilter; it stays null when
     * shouldOpenRealm returns false, and every adapter use checks for that.
     */
    protected RealmResults<OfflineBean> offlineResults;
    protected Realm realm;

    /**
     * The flag must be set before loadFirstPage, because the base loader ends up in requestPage,
     * which ignores the summary while the flag is false.
     */
    public void requestFirstPage() {
        firstPageRequested = true;
        loadFirstPage(true);
    }

    /**
     * Maps the sponsored entry to a News and places it at index 1, the second slot. A null sponso
     * or a null mapping leaves the list unchanged. The item is removed before it is inserted so
     * that a repeated call does not leave a second copy.
     */
    public void insertSponso(Sponso sponso) {
        if (sponso != null) {
            News news = sponso.mapToNews(sponso);
            if (news != null) {
                super.removeData((T) news);
                super.addData(1, (T) news);
            }
        }
    }

    /**
     * Returns null both for a null summary and for whatever the summary returns for an unknown
     * key; requestPage passes that null on as the page.
     */
    protected Collection<T> extractData(Summary summary) {
        return summary == null
                ? null
                : summary.getData(getSummaryType());
    }

    @Override
    protected View getFixedHeader() {
        return headerView;
    }

    @Override
    public Realm getRealm() {
        return realm;
    }

    /**
     * The query runs asynchronously, so offlineResults can be empty when the adapter first binds;
     * holders get later contents through the change listener added when they attach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldOpenRealm()) {
            realm = Realm.getDefaultInstance();
            offlineResults = realm.where(OfflineBean.class).in("mStatus", statusFilter).findAllAsync();
        }
    }

    @Override
    protected void onCreateViewSpecific(final LayoutInflater inflater, final View rootView, final Bundle savedInstanceState) {
        // header
        headerView = inflater.inflate(R.layout.block_summary_title, (ViewGroup)rootView, false);
        ((TextView)headerView.findViewById(R.id.title)).setText(getTitle());
        // Only the colour of the optional more_text view changes; a layout without it is skipped.
        if (isMoreTextDark()) {
            TextView moreText = headerView.findViewById(R.id.more_text);
            if (moreText != null) {
                moreText.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.jv_tech_darker));
            }
        }

        // Opens the full list first, then logs a Read_more event only when the subclass gives a
        // label, so blocks with a null label send nothing.
        headerView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullList();
                if (getReadMoreLabel() != null) {
                    TagManager.ga().event(Category.UX, "Read_more").label(getReadMoreLabel()).tag();
                }
            }
        });

        // Add scroll listener to track when we scroll horizontally
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Both values are kept per listener so that one horizontal gesture is counted once.
            // For example, IDLE to DRAGGING sets hasSwiped, DRAGGING to SETTLING keeps it set, and
            // SETTLING to IDLE logs one Swipe event and clears the flag, so a later repeated IDLE
            // logs nothing.
            private AtomicInteger lastScrollState = new AtomicInteger(RecyclerView.SCROLL_STATE_IDLE);
            private AtomicBoolean hasSwiped = new AtomicBoolean(false);

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // getAndSet stores the new state and returns the old one, so only a real change
                // into a non-idle state counts as a swipe.
                if (newState != lastScrollState.getAndSet(newState)
                        && newState != RecyclerView.SCROLL_STATE_IDLE) {
                    hasSwiped.set(true);
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && hasSwiped.getAndSet(false)
                        && !TextUtils.isEmpty(getSwipeLabel())) {
                    TagManager.ga()
                            .event(Category.UX, "Swipe")
                            .label(getSwipeLabel())
                            .tag();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // realm stays null when shouldOpenRealm returned false, so it is closed only when it was
        // opened.
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public void onPageLoaded(List<? extends T> data) {
        super.onPageLoaded(data);
        // The whole block, header included, disappears when no items are loaded, for example a
        // null page or an empty summary slice.
        if (getView() != null) {
            getView().setVisibility(IterUtil.isEmpty(getData()) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void requestPage(boolean next) {
        // Stays null when the first page was not requested, which makes onPageLoaded hide the
        // block.
        List<T> list = null;
        if (firstPageRequested) {
            // This cast requires the parent fragment to be an AbstractSummaryFragment. A result
            // that is already a List is passed through as it is; any other Collection is copied
            // into an ArrayList.
            Collection<T> content = extractData(((AbstractSummaryFragment) getParentFragment()).getSummary());
            list = content != null && !(content instanceof List)
                    ? new ArrayList<>(content)
                    : (List<T>) content;
        }
        onPageLoaded(list);
    }

    protected abstract void openFullList();

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_summary_block;
    }

    /**
     * One column with horizontal orientation makes the list a single scrolling row.
     */
    @Override
    public int getNbColumns() {
        return 1;
    }

    @Override
    public int getRecyclerOrientation() {
        return LinearLayoutManager.HORIZONTAL;
    }

    protected abstract String getTitle();

    @Override
    protected boolean hasSwipeToRefresh() {
        return false;
    }

    /**
     * Paging, pull-to-refresh and the loading spinner are all off, because the block only shows
     * the slice it already has from the parent's summary.
     */
    @Override
    public boolean isPageable() {
        return false;
    }

    @Override
    public boolean showProgressOnLoading() {
        return false;
    }

    protected abstract String getSummaryType();

    protected abstract JVActionEvent createActionEvent();

    // ~~ Override these as needed ~~
    protected String getReadMoreLabel() {
        return null;
    }

    protected String getSwipeLabel() {
        return null;
    }

    // Override to false if not needing realm
    protected boolean shouldOpenRealm() {
        return true;
    }

    protected boolean isMoreTextDark() {
        return false;
    }

    /**
     * Holds one presenter per adapter, built in the constructor through createCellFactory, which
     * is called before offlineResults is handed over, so subclasses must not depend on their own
     * constructor having run.
     */
    public abstract class AbstractAdapter
            extends EasyRecyclerFragment<T>.AbstractAdapter<OfflineAdViewHolder> {
        NativeAdPresenter<T, OfflineAdViewHolder> cellFactory;

        public AbstractAdapter(EasyRecyclerContainerView<T> view) {
            super(view);
            cellFactory = createCellFactory();
            // Only a ContentCellPresenter receives the offline query, and it may receive null when
            // Realm was not opened.
            if (cellFactory instanceof ContentCellPresenter) {
                ((ContentCellPresenter) cellFactory).setOfflineBeans(offlineResults);
            }
        }

        @Override
        protected void onBindData(OfflineAdViewHolder holder, final T item, int viewType, final int position) {
            // The screen name is read when the cell is bound and is null when the parent fragment
            // is not an AbstractSummaryFragment.
            final String gaScreenName = AbstractSummaryBlockFragment.this.getParentFragment() instanceof AbstractSummaryFragment
                    ? ((AbstractSummaryFragment) AbstractSummaryBlockFragment.this.getParentFragment()).getGaScreenName()
                    : null;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the block has data and the item is none of the listed category or type
                    // values, the whole block list opens as a paginated viewer starting at this
                    // position; otherwise only the tapped item opens.
                    if (AbstractSummaryBlockFragment.this.getData() != null && item.getCategory() != 13
                            && item.getType() != 104
                            && item.getType() != 74) {
                        Navigator.openPaginatedList(AbstractSummaryBlockFragment.this.getActivity(),
                                AbstractSummaryBlockFragment.this.getData(),
                                AbstractSummaryBlockFragment.this.createActionEvent(),
                                position,
                                true,
                                gaScreenName);
                    } else {
                        Navigator.openBean(AbstractSummaryBlockFragment.this.getActivity(), item, gaScreenName);
                    }
                }
            });
            // The sponsored chip is shown for sponsored items and hidden otherwise, when the
            // holder has one, because holders are reused between items.
            if (item != null && item.isSponso()) {
                holder.sponsoChip.setVisibility(View.VISIBLE);
            } else if (holder.sponsoChip != null) {
                holder.sponsoChip.setVisibility(View.GONE);
            }
            if (item != null) {
                // Links the holder to this item's id so that offline-state changes can be matched
                // to it; onViewRecycled resets it to -1.
                holder.setOfflineId(item.getId());
            }
            cellFactory.bind(AbstractSummaryBlockFragment.this.getActivity(), holder, item, viewType, position);
        }

        @NonNull
        @Override
        protected OfflineAdViewHolder onCreateViewHolder(@NonNull View itemView, @NonNull ViewGroup parent, int viewType) {
            return new OfflineAdViewHolder(itemView);
        }

        @NonNull
        @Override
        protected View onCreateCellView(@NonNull ViewGroup parent, int viewType) {
            return cellFactory.createView(parent, viewType);
        }

        /**
         * Holders listen to Realm changes and the EventBus only while they are on screen; the
         * isRegistered check avoids registering the same holder twice, which EventBus rejects.
         */
        @Override
        public void onViewAttachedToWindow(final OfflineAdViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (offlineResults != null) {
                offlineResults.addChangeListener(holder);
            }
            if (!EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().register(holder);
            }
        }

        /**
         * Undoes the attach step so that detached holders receive no updates and are not kept
         * referenced by the bus.
         */
        @Override
        public void onViewDetachedFromWindow(final OfflineAdViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (offlineResults != null) {
                offlineResults.removeChangeListener(holder);
            }
            if (EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().unregister(holder);
            }
        }

        @Override
        public void onViewRecycled(@NonNull OfflineAdViewHolder holder) {
            // Clears the offline link and cancels pending image loads for both image views, so
            // that a slow request for the old item cannot fill a view now bound to another item.
            holder.setOfflineId(-1);
            ImageView coverImage = holder.coverImage;
            if (coverImage != null) {
                ImageLoader.cancelImageRequest(AbstractSummaryBlockFragment.this.getActivity(), coverImage);
            }
            ImageView image = holder.image;
            if (image != null) {
                ImageLoader.cancelImageRequest(AbstractSummaryBlockFragment.this.getActivity(), image);
            }
        }

        protected abstract NativeAdPresenter<T, OfflineAdViewHolder> createCellFactory();
    }
}
