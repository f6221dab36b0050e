/*
 * Supplies static default behaviour for recycler screens that implement Delegate. Each delegate
 * method can forward to a helper here, and the helper calls back into the delegate for every piece
 * of state: the delegate owns the data list, containers, sections and the insert sparse arrays,
 * while this class keeps none. A page goes in through onPageLoaded, which stores or appends the
 * data, rebuilds the containers through processData (sections, then items expanded into
 * DataContainers, with loaded inserted ads placed according to the position type) and then
 * notifies the adapter. Inserted ads are requested by requestInsert, flagged by loadInsert and
 * reloadInserts, and spliced into the current containers by onInsertLoaded without a full rebuild.
 */
package com.gardenor.core.recycler.delegates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdListener;
import com.gardenor.core.ads.easy.util.EasyAdRecyclerConfiguration;
import com.gardenor.core.ads.easy.util.SpecificAdIndex;
import com.gardenor.core.ads.google.admob.models.EasyAdMobArgs;
import com.gardenor.core.ads.google.dfp.adapters.EasyDfpBannerAdapter;
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs;
import com.gardenor.core.ads.interfaces.EasyAdAdapter;
import com.gardenor.core.ads.interfaces.EasyBannerListener;
import com.gardenor.core.ads.mediation.adapters.EasyMediationNativeAdAdapter;
import com.gardenor.core.ads.mediation.models.EasyMediationArgs;
import com.gardenor.core.ads.views.EasyBannerContainer;
import com.gardenor.core.progress.EasyLoadingDelegate;
import com.gardenor.core.recycler.R;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.listeners.EndlessRecyclerOnScrollListener;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.models.Section;
import com.gardenor.core.recycler.views.EasyRecyclerView;
import com.gardenor.util.collection.IterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers, plus an empty AppEventListener implementation. Each helper takes the
 * Delegate as its first argument, so an implementing screen can route its own overrides here and
 * still replace any single step with its own code.
 */
@SuppressLint("NotifyDataSetChanged")
@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "FieldCanBeLocal", "MismatchedQueryAndUpdateOfCollection", "RedundantCast", "CanBeFinal"})
public final class EasyRecyclerContainerDefaultImpl implements AppEventListener {
    // Contract the helpers depend on. The getters expose mutable state that the helpers change in
    // place (getData, getContainers, getSections, getInserts and the three insert sparse arrays).
    // The void callbacks let the helpers re-enter the delegate, so an override on the screen also
    // takes effect when another helper triggers it.
    public interface Delegate<T> extends EasyLoadingDelegate {
        Context getContext();

        @NonNull
        EasyAdRecyclerConfiguration getInsertedAdConfiguration();

        RecyclerView.LayoutManager getLayoutManager();

        SwipeRefreshLayout getSwipeRefreshLayout();

        EasyRecyclerView getRecyclerView();

        int getNbColumns();

        int getRecyclerOrientation();

        boolean isReverseLayout();

        boolean isSwipeRefreshing();

        EasyAdapter<?> getAdapter();

        boolean isPageable();

        boolean isLoading();

        boolean isForceReload();

        void setForceReload(boolean forceReload);

        void setLoading(boolean loading);

        EndlessRecyclerOnScrollListener getEndlessRecyclerOnScrollListener();

        int getPreloadThreshold();

        int getInitialItemPrefetchCount();

        void onInsertedAdEvent(String name, String data);

        void requestInsert(int adapterIndex);

        void requestPage(boolean refresh);

        void onNativeAdError(String errorCode, Exception throwable);

        void onInsertLoaded(Object adView, int index);

        void onNoInsertToAdd(int index);

        EasyAdAdapter getInsertedAdsAdapter();

        void stopLoading(boolean hideProgress);

        /**
         * Raw items in load order. The keys of getSections index into this list, as onPageLoaded
         * and processData use it.
         */
        List<T> getData();

        void setData(List<T> data);

        /**
         * Turns one data item into the containers that represent it. processData appends the
         * result directly after the item's section and any inserted-mode ads, so the returned list
         * must not be null.
         */
        @NonNull
        List<DataContainer> expandItem(T item, int position);

        void setSections(SparseArray<Section> sections);

        SparseArray<Section> getSections();

        void processData();

        /**
         * Flattened rows shown by the adapter, after scrollable headers. onInsertLoaded inserts
         * into this list in place, so it must stay mutable.
         */
        List<DataContainer> getContainers();

        void setContainers(List<DataContainer> containers);

        boolean areInsertsCompatible(Object oldContainerData, Object newContainerData);

        /**
         * Loaded insert objects keyed by insert index. processData reads them to place ads, and
         * onInsertLoaded replaces an entry when a newer ad arrives.
         */
        SparseArray<Object> getInserts();

        /**
         * Indexes whose loaded ad should be fetched again. reloadInserts sets these flags for
         * inserts outside the visible window, and onInsertLoaded or onNoInsertToAdd clears them.
         */
        SparseBooleanArray getInsertsNeedReload();

        SparseBooleanArray getInsertsLoading();

        /**
         * Per-index mode used when the configuration's position type is 1. In processData, mode 0
         * gives the ad its own counted slot between items, and mode 1 appends it after the item
         * with the same index.
         */
        SparseIntArray getInsertPositionModesSparse();

        boolean shouldReloadInsert(Object alreadyLoadedAd, int index);

        void loadInsert(int index);

        boolean hasNextPage();

        boolean isInError();

        void setInError(boolean inError);

        void startLoading(boolean clearData);

        @Override
        View[] viewsToHideDuringLoading();

        void onGlobalLoadFinished();

        void onGlobalLoadStarted();

        void onBannerError(View adView, Throwable throwable);

        void onBannerLoaded(View adView);

        void onBannerEvent(View adView, String event, String value);

        void onBannerClicked(View adView);

        void onNoBannerLoaded();

        void loadNextPage();

        void loadBanner();

        boolean canDisplayElement(T element);

        List<? extends T> filterData(List<? extends T> data);

        boolean hasInsertedAds();

        EasyAdMobArgs getAdMobBannerArgs();

        EasyDfpBannerArgs getDfpBannerArgs();

        boolean hasBanner();

        EasyBannerContainer getBannerContainer();

        boolean showProgressOnLoading();

        @UiThread
        void onPageLoaded(List<? extends T> data);
    }

    // Picks the layout purely from the delegate's orientation: VERTICAL gets the vertical layout,
    // and any other value gets the horizontal one.
    @LayoutRes
    public static int getLayoutId(Delegate<?> delegate) {
        return delegate.getRecyclerOrientation() == RecyclerView.VERTICAL
                ? R.layout.easy_fragment_recycler_vertical
                : R.layout.easy_fragment_recycler_horizontal;
    }

    public static View getFixedHeader() {
        return null;
    }


    // Default configuration returned when a screen declares no inserted ads.
    public static EasyAdRecyclerConfiguration createAdConfiguration() {
        return EasyAdRecyclerConfiguration.NONE;
    }

    public static EasyMediationNativeAdAdapter createAdAdapter(Delegate<?> delegate) {
        return new EasyMediationNativeAdAdapter(delegate.getContext());
    }

    // With one column, this builds a LinearLayoutManager that uses the delegate's prefetch count.
    // Otherwise it builds a grid whose span lookup asks the adapter on every position, so
    // full-line rows (headers, footers) take the whole span. For example, with 3 columns a
    // full-line position gets span 3 and any other row gets 1. The lookup reads
    // delegate.getAdapter() lazily, so the adapter may be set after this call.
    @SuppressLint("WrongConstant")
    public static RecyclerView.LayoutManager createLayoutManager(Context context, Delegate delegate) {
        if (delegate.getNbColumns() == 1) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, delegate.getRecyclerOrientation(), delegate.isReverseLayout());
            linearLayoutManager.setInitialPrefetchItemCount(delegate.getInitialItemPrefetchCount());
            return linearLayoutManager;

        } else {
            final GridLayoutManager layoutManager = new GridLayoutManager(context, delegate.getNbColumns(), delegate.getRecyclerOrientation(), delegate.isReverseLayout());
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return delegate.getAdapter().isFullLine(position) ? layoutManager.getSpanCount() : 1;
                }
            });
            return layoutManager;
        }
    }

    public static RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    public static RecyclerView.ItemAnimator createItemAnimator() {
        return new DefaultItemAnimator();
    }

    // Returns null when the delegate has no banner. Otherwise it inflates the container without
    // attaching it to the recycler, then adds an AdMob view and an Ad Manager view, both hidden,
    // full width and wrap-content tall. The view ids set here let the two banner views be found
    // later inside the container. The AdMob view is built with the application context, not the
    // given one.
    public static <T> EasyBannerContainer createBannerContainer(Context context, EasyRecyclerView recyclerView, Delegate<T> delegate) {
        if (delegate.hasBanner()) {
            EasyBannerContainer bannerContainer = (EasyBannerContainer) LayoutInflater.from(context).inflate(R.layout.easy_banner_container, recyclerView, false);

            AdView adMob = new AdView(context.getApplicationContext());
            adMob.setId(R.id.easy_admob_banner);
            adMob.setVisibility(View.GONE);
            adMob.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            adMob.setAdSize(AdSize.SMART_BANNER);
            bannerContainer.addView(adMob);

            AdManagerAdView dfp = new AdManagerAdView(context);
            dfp.setId(R.id.easy_dfp_banner);
            dfp.setVisibility(View.GONE);
            dfp.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            bannerContainer.addView(dfp);

            return bannerContainer;
        } else {
            return null;
        }
    }

    // Inflates and attaches the layout directly to the given parent, so the caller gets no
    // separate root view.
    public static void inflateLayoutId(Context context, ViewGroup view, @LayoutRes int layoutId) {
        LayoutInflater.from(context).inflate(layoutId, view, true);
    }

    // By default only the recycler itself is hidden while a load shows the progress indicator.
    @NonNull
    public static View[] viewsToHideDuringLoading(Delegate<?> delegate) {
        return new View[]{delegate.getRecyclerView()};
    }

    // Triggers loadNextPage only when every guard passes: the screen pages, a next page exists, no
    // request is running, containers are non-empty, and the base listener's own scroll test (with
    // the delegate's preload threshold) agrees. The empty-containers check keeps paging from
    // starting before a first page has produced rows.
    public static EndlessRecyclerOnScrollListener createEndlessRecyclerOnScrollListener(Delegate<?> delegate, LinearLayoutManager layoutManager) {
        return new EndlessRecyclerOnScrollListener(layoutManager, delegate.getPreloadThreshold()) {
            @Override
            public void loadMore() {
                delegate.loadNextPage();
            }

            @Override
            protected boolean canLoadMore(RecyclerView view) {
                return delegate.isPageable() && delegate.hasNextPage() && !delegate.isLoading() && !IterUtil.isEmpty(delegate.getContainers()) && super.canLoadMore(view);
            }
        };
    }

    // A null recycler counts as not in layout, so doOutOfLayoutPass runs its action immediately in
    // that case.
    public static boolean isRecyclerInLayoutPass(EasyRecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        return recyclerView.isComputingLayout() || recyclerView.isInLayout();
    }

    // RecyclerView rejects adapter changes while it is computing a layout. This method therefore
    // re-posts itself on the main looper until the recycler is out of its layout pass, and only
    // then runs the action. The action may run later than the call and always runs on the main
    // thread when deferred.
    public static void doOutOfLayoutPass(EasyRecyclerView recyclerView, Runnable action) {
        if (isRecyclerInLayoutPass(recyclerView)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doOutOfLayoutPass(recyclerView, action);
                }
            });
        } else {
            action.run();
        }
    }

    // Matches the default expandItem, which produces exactly one container per item.
    public static <T> int correspondingContainersCount(T item, int position) {
        return 1;
    }

    public static <T> List<DataContainer> expandItem(T item, int position) {
        return Collections.singletonList(new DataContainer<>(item, position));
    }

    // Converts a container into an adapter position by adding the scrollable header count. For
    // example, with a banner header (count 1), a container at list index 4 maps to adapter
    // position 5. A container missing from the list yields the header count minus 1, since indexOf
    // returns -1.
    public static int getAdapterIndex(EasyAdapter<?> adapter, List<DataContainer> containers, DataContainer container) {
        return (adapter == null ? 0 : adapter.getScrollableHeaderCount()) + containers.indexOf(container);
    }

    // A null varargs array gives a single index. Otherwise slot 0 holds the first container and
    // slot n holds otherContainers[n-1], each mapped through getAdapterIndex.
    public static int[] getAdapterIndexes(EasyAdapter<?> adapter, List<DataContainer> containers, DataContainer container, DataContainer... otherContainers) {
        if (otherContainers == null) {
            return new int[]{getAdapterIndex(adapter, containers, container)};
        } else {
            int[] indexes = new int[otherContainers.length + 1];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = getAdapterIndex(adapter, containers, i == 0 ? container : otherContainers[i - 1]);
            }
            return indexes;
        }
    }

    // Default for how close to the end scrolling must get before the endless listener asks for
    // more.
    public static int getPreloadThreshold() {
        return 5;
    }

    public static int getRecyclerOrientation() {
        return RecyclerView.HORIZONTAL;
    }

    public static boolean isReverseLayout() {
        return false;
    }

    // Compares two ads that occupy the same slot. If exactly one is null, they are incompatible,
    // while two nulls are compatible. When either one is an AdManagerAdView, both must have the
    // same class. For example, a native ad object replaced by an AdManagerAdView returns false,
    // and onInsertLoaded then removes and re-inserts the row instead of just updating it.
    public static boolean areInsertsCompatible(Object oldContainerData, Object newContainerData) {
        if ((oldContainerData == null || newContainerData == null) && oldContainerData != newContainerData) {
            return false;
        }

        return !((oldContainerData instanceof AdManagerAdView || newContainerData instanceof AdManagerAdView) && oldContainerData.getClass() != newContainerData.getClass());
    }

    // SparseBooleanArray.get returns false for unknown keys, so only indexes flagged by
    // reloadInserts need a reload.
    public static boolean shouldReloadInsert(Delegate<?> delegate, int index) {
        return delegate.getInsertsNeedReload() != null && delegate.getInsertsNeedReload().get(index);
    }

    // An error stops paging until onPageLoaded clears the error flag.
    public static boolean hasNextPage(Delegate<?> delegate) {
        return !delegate.isInError() && delegate.isPageable();
    }

    // Ends the global load and clears the loading flag, so paging is unblocked. The error flag is
    // set and the adapter refreshed only once per error streak, and never during a forced reload.
    // Repeated errors therefore do not trigger repeated full redraws.
    @UiThread
    public static void onError(Delegate<?> delegate) {
        delegate.onGlobalLoadFinished();
        delegate.setLoading(false);

        if (!delegate.isForceReload() && !delegate.isInError()) {
            delegate.setInError(true);
            delegate.getAdapter().notifyDataSetChanged();
        }
    }

    // Sets loading before requesting, so canLoadMore rejects further scroll triggers until the
    // page arrives or onError runs.
    public static void loadNextPage(Delegate<?> delegate) {
        delegate.setLoading(true);
        delegate.requestPage(false);
    }

    // Force reload must be set before requestPage, because onPageLoaded reads it to decide between
    // replacing and appending. onGlobalLoadStarted shows the progress indicator unless a swipe
    // refresh is already showing one.
    public static void loadFirstPage(Delegate<?> delegate, boolean reload) {
        delegate.setForceReload(reload);
        delegate.setLoading(true);
        delegate.onGlobalLoadStarted();
        delegate.requestPage(reload);
    }

    // Marks the index as loading first, so shouldLoadInsert and reloadInserts skip it while the
    // request is pending.
    public static void loadInsert(Delegate<?> delegate, int index) {
        delegate.getInsertsLoading().put(index, true);
        delegate.requestInsert(index);
    }

    // Forwards every banner callback to the delegate unchanged and combines both banner argument
    // sets into one mediation request. Without a banner container, nothing is requested.
    public static void loadBanner(Delegate<?> delegate) {
        if (delegate.hasBanner()) {
            EasyBannerContainer container = delegate.getBannerContainer();
            if (container != null) {
                container.loadBanners(new EasyBannerListener() {
                    @Override
                    public void onBannerError(@NonNull View ad, Throwable error) {
                        delegate.onBannerError(ad, error);
                    }

                    @Override
                    public void onBannerLoaded(@NonNull View ad) {
                        delegate.onBannerLoaded(ad);
                    }

                    @Override
                    public void onBannerEvent(@NonNull View ad, @NonNull String name, @NonNull String data) {
                        delegate.onBannerEvent(ad, name, data);
                    }

                    @Override
                    public void onBannerClicked(@NonNull View ad) {
                        delegate.onBannerClicked(ad);
                    }

                    @Override
                    public void onNoBannerToLoad(View banner) {
                        delegate.onNoBannerLoaded();
                    }
                }, new EasyMediationArgs(delegate.getAdMobBannerArgs(), delegate.getDfpBannerArgs()));
            }
        }
    }

    // Stores a freshly loaded insert and patches the current container list in place, with adapter
    // item notifications instead of a full rebuild. The loading and reload flags for the index are
    // cleared first, and the new ad is stored. It is then placed either by counting non-section
    // slots (position type 1, mode 0) or right after the real item whose original index matches.
    // If no matching container exists yet, only the stored state changes, and processData places
    // the ad on the next rebuild.
    @UiThread
    public static <T> void onInsertLoaded(Delegate<T> delegate, Object adView, int index) {
        EasyAdRecyclerConfiguration config = delegate.getInsertedAdConfiguration();
        int positionType = config.getPositionType();
        List<SpecificAdIndex> indices = config.getIndices();

        // Check if modified while loading, and if changed, destroy old adview created
        Object oldAdView = delegate.getInserts().get(index);
        // Destroys a different ad already held for this index, because it is about to be dropped
        // from getInserts. An AdManagerAdView is destroyed directly, and any other object is
        // handed to the inserted-ads adapter, which is cast to the mediation adapter.
        if (oldAdView != null && oldAdView != adView) {
            if (oldAdView instanceof AdManagerAdView) {
                ((AdManagerAdView) oldAdView).destroy();
            } else {
                ((EasyMediationNativeAdAdapter) delegate.getInsertedAdsAdapter()).destroy(oldAdView);
            }
        }

        // Update state
        delegate.getInsertsLoading().put(index, false);
        delegate.getInsertsNeedReload().put(index, false);
        delegate.getInserts().put(index, adView);
        // Stays -1 when no slot is found, which skips every adapter notification below.
        int position = -1;
        DataContainer containerToAdd = null;

        // Update position type if needed
        if (positionType == 1) {
            SpecificAdIndex matchingIndex = null;
            for (SpecificAdIndex specificAdIndex : indices) {
                if (specificAdIndex.index == index) {
                    matchingIndex = specificAdIndex;
                    break;
                }
            }
            if (matchingIndex != null) {
                delegate.getInsertPositionModesSparse().put(index, matchingIndex.mode);
            }
        }

        // Try to find valid position
        List<DataContainer> containers = delegate.getContainers();
        final EasyAdapter adapter = delegate.getAdapter();
        if (adapter != null && containers != null) {
            boolean replaceOldAd = false;
            boolean insert = false;

            // Container positions exclude the scrollable headers, so this offset is added to every
            // adapter notification.
            int headersOffset = adapter.getScrollableHeaderCount();
            int offset = 0;

            loop:
            for (int i = 0; i < containers.size(); i++) {
                DataContainer dataContainer = containers.get(i);

                final int originalIndex = dataContainer.getOriginalIndex();

                // Mode-0 slots count every non-section row, ads included, the same way processData
                // assigns them. For example, with containers [section, item0, item1] and index 1:
                // the section raises the offset to 1, item0 gives 1-1=0, and item1 gives 2-1=1, so
                // the ad is inserted at position 2, ahead of item1. An existing non-real container
                // with this original index is reused instead.
                if (positionType == 1 && delegate.getInsertPositionModesSparse().get(index) == 0) {
                    if (dataContainer.isSection()) {
                        offset++;
                    } else if (!dataContainer.isRealData() && originalIndex == index) {
                        replaceOldAd = delegate.areInsertsCompatible(dataContainer.getData(), adView);
                        position = i;
                        break;
                    } else if (i - offset == index) {
                        position = i;
                        insert = true;
                        containerToAdd = new DataContainer<>(adView, index, false);
                        break;
                    }
                } else {
                    // Other modes attach the ad directly after the real item with the same
                    // original index. If the next row is missing, real data or a section, a new
                    // container is inserted there. If the next row is already an ad, that row is
                    // reused, and the ads are compared to choose between an in-place change and a
                    // rebuild.
                    if (dataContainer.isRealData() && dataContainer.getOriginalIndex() == index) {
                        i++;
                        if (i >= containers.size() || (containers.get(i).isRealData() || containers.get(i).isSection())) {
                            containerToAdd = new DataContainer<>(adView);
                            position = i;
                            insert = true;
                            break;
                        } else {
                            DataContainer next = i < containers.size() ? containers.get(i) : null;
                            if (next != null && !next.isRealData() && !next.isSection()) {
                                position = i;
                                replaceOldAd = delegate.areInsertsCompatible(next.getData(), adView);
                                break loop;
                            }
                        }
                    }
                }
            }

            // Valid position was found
            if (position >= 0) {
                // The inserted container shifts every later row, so notifyItemInserted keeps the
                // adapter positions in step with the list.
                if (insert) {
                    containers.add(position, containerToAdd);
                    adapter.notifyItemInserted(position + headersOffset);
                } else {
                    containers.get(position).setData(adView);
                    if (replaceOldAd) {
                        adapter.notifyItemChanged(position + headersOffset);
                    } else {
                        // Viewtype has changed --> forcing rebuild
                        adapter.notifyItemRemoved(position + headersOffset);
                        adapter.notifyItemInserted(position + headersOffset);
                    }
                }
            }
        }
    }


    public static void onNoInsertToAdd(Delegate<?> delegate, int index) {
        delegate.getInsertsLoading().put(index, false);
        delegate.getInsertsNeedReload().put(index, false);
    }

    public static boolean isSwipeRefreshing(Delegate<?> delegate) {
        return delegate.getSwipeRefreshLayout() != null && delegate.getSwipeRefreshLayout().isRefreshing();
    }

    @UiThread
    public static <T> void onPageLoaded(Delegate<T> delegate, LinkedHashMap<Section, List<T>> data) {
        List<T> fullList = new ArrayList<>();

        SparseArray<Section> sections = delegate.getSections();
        if (sections == null) {
            sections = new SparseArray<>();
            delegate.setSections(sections);
        }

        Section section;
        List<T> list;
        for (Map.Entry<Section, List<T>> entry : data.entrySet()) {
            section = entry.getKey();
            list = entry.getValue();

            // For a forced reload, this offset is still based on the old data, while the list
            // version of onPageLoaded then replaces that data.
            sections.put(((delegate.getData() == null) ? 0 : delegate.getData().size()) + fullList.size(), section);
            fullList.addAll(list);
        }
        delegate.onPageLoaded(fullList);
    }

    @UiThread
    public static <T> void onPageLoaded(Delegate<T> delegate, List<? extends T> page) {
        delegate.setLoading(false);
        delegate.setInError(false);
        boolean fullRefresh = delegate.isForceReload() || delegate.getData() == null || delegate.getData().isEmpty();

        // A full refresh returns to the top and reloads the banner, so the new list does not start
        // mid-scroll with a stale header.
        if (fullRefresh) {
            // Reinit loading stuff
            delegate.getRecyclerView().stopScroll();
            delegate.getRecyclerView().scrollToPosition(0);
            delegate.loadBanner();
        }

        // Item count before the new page, without the footer
        int previousSize = delegate.getAdapter().getItemCount() - 1;

        // Add new elements
        if (fullRefresh) {
            // The page is stored as given, so later pages are appended into this same list object.
            delegate.setData((List<T>) page);
        } else {
            delegate.getData().addAll(page);
        }

        delegate.processData();

        if (fullRefresh) {
            // Full refresh of the whole list
            delegate.getAdapter().notifyDataSetChanged();

            delegate.onGlobalLoadFinished();
        } else {
            boolean hasNext = delegate.hasNextPage();

            // With a next page, the old footer's position becomes the first new row. Without one,
            // the new rows start just after it. For example, with 11 adapter items before and 21
            // after, and a next page: previousSize is 10, the footer removal is at 10, and
            // 21-10=11 rows are inserted from 10.
            int startNewIndex = hasNext ? previousSize : previousSize + 1;
            int newSize = delegate.getAdapter().getItemCount() - (hasNext ? 0 : 1);

            // Footer removed
            delegate.getAdapter().notifyItemRemoved(startNewIndex);

            // New loaded items + optional new footer
            delegate.getAdapter().notifyItemRangeInserted(startNewIndex, newSize - startNewIndex);
        }

        delegate.setForceReload(false);

        if (delegate.getEndlessRecyclerOnScrollListener() != null) {
            // Looper.myLooper() is the UI thread's looper here, because this method runs on the UI
            // thread.
            new Handler(Looper.myLooper()).post(new Runnable() {
                @Override
                public void run() {
                    delegate.getEndlessRecyclerOnScrollListener().checkLoadMore(delegate.getRecyclerView());
                }
            });
        }
    }

    // Rebuilds the whole container list from the filtered data and installs it on the delegate
    // before filling it. For each item in order, it adds the item's section header if one is keyed
    // at that index. With position type 1, it then adds any mode-0 ads whose slot number matches.
    // Next it adds the item's expanded containers. Finally, it adds the ad keyed at that item
    // index (mode 1 under position type 1, or any ad under position type 0).
    public static <T> void processData(Delegate<T> delegate) {
        List<DataContainer> results = new ArrayList<>();
        delegate.setContainers(results);

        SparseArray<Object> insertedItems = delegate.getInserts();
        int positionType = delegate.getInsertedAdConfiguration().getPositionType();

        if (delegate.getData() != null) {
            List<? extends T> dataToExpand = delegate.filterData(delegate.getData());

            // Allocated whenever inserts exist, but filled only for position type 1 with ads whose
            // mode is 0. Those ads get slots of their own rather than following an item.
            SparseArray<Object> modeInsertedOnlyAds = insertedItems == null ? null : new SparseArray<>(insertedItems.size());
            if (positionType == 1 && insertedItems != null) {
                for (int i = 0; i < insertedItems.size(); i++) {
                    if (delegate.getInsertPositionModesSparse().get(insertedItems.keyAt(i)) == 0) {
                        modeInsertedOnlyAds.put(insertedItems.keyAt(i), insertedItems.valueAt(i));
                    }
                }
            }

            DataContainer container;
            int offset = 0;
            // Section keys are looked up with the index into the filtered list.
            for (int i = 0; i < dataToExpand.size(); i++) {
                if (delegate.getSections() != null) {
                    Section section = delegate.getSections().get(i);
                    if (section != null) {
                        results.add(new DataContainer<>(section));
                        offset++;
                    }
                }

                // Ads in inserted mode take their own position between items
                if (positionType == 1 && modeInsertedOnlyAds != null && modeInsertedOnlyAds.size() > 0) {
                    // A slot number counts all rows except section headers, and ads placed here
                    // also advance it. For example, with a section at 0 and mode-0 ads at 0 and 2:
                    // at i=0, the section is added (offset 1) and the ad at slot 0 follows. Item 0
                    // then takes slot 1, so at i=1 the next slot is 2, where that ad is added
                    // ahead of item 1.
                    int index = (results.size() - offset);
                    while (modeInsertedOnlyAds.get(index) != null) {
                        results.add(new DataContainer<>(modeInsertedOnlyAds.get(index), index, false));
                        index = results.size() - offset;
                    }
                }

                results.addAll(delegate.expandItem(dataToExpand.get(i), i));

                // Mode-1 ads follow the item with the same data index. The stored ad object is
                // wrapped without an original index.
                if (positionType == 1 && insertedItems != null && delegate.getInsertPositionModesSparse().get(i) == 1 && insertedItems.get(i) != null) {
                    container = new DataContainer<>(insertedItems.get(i));
                    results.add(container);
                }

                // Inserted ads
                if (positionType == 0 && insertedItems != null && insertedItems.get(i) != null) {
                    container = new DataContainer<>(insertedItems.get(i));
                    results.add(container);
                }
            }
        }
    }

    // Answers with onNoInsertToAdd when there are no inserted ads, when the position type is 2, or
    // when there is no usable inserted-ads adapter. This clears the index's flags so it can be
    // requested again. An Ad Manager banner configuration builds and loads a fresh
    // AdManagerAdView. Otherwise, the mediation adapter loads a native ad, and either a native or
    // a banner result goes to onInsertLoaded with the same index.
    public static void requestInsert(Delegate<?> delegate, int adapterIndex) {
        EasyAdRecyclerConfiguration config = delegate.getInsertedAdConfiguration();
        if (!delegate.hasInsertedAds() || config.getPositionType() == 2) {
            delegate.onNoInsertToAdd(adapterIndex);
        } else {
            if (delegate.getInsertedAdsAdapter() == null) {
                delegate.onNoInsertToAdd(adapterIndex);
                return;
            }
            if (config.getDfpArgs() instanceof EasyDfpBannerArgs) {
                EasyDfpBannerArgs dfpBannerArgs = (EasyDfpBannerArgs) config.getDfpArgs();
                AdManagerAdView adsManagedAdView = new AdManagerAdView(delegate.getContext());
                adsManagedAdView.setId(R.id.easy_dfp_banner);
                adsManagedAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                // Only a successful load stores an insert. Errors go to the screen's banner error
                // callback, and the loading flag for the index is left unchanged there.
                EasyDfpBannerAdapter.INSTANCE.loadBanner(adsManagedAdView, dfpBannerArgs, new EasyBannerListener() {
                    @Override
                    public void onBannerError(@NonNull View ad, @Nullable Throwable error) {
                        delegate.onBannerError(ad, error);
                    }

                    @Override
                    public void onBannerLoaded(@NonNull View ad) {
                        delegate.onInsertLoaded(ad, adapterIndex);
                    }

                    @Override
                    public void onBannerEvent(@NonNull View ad, @NonNull String name, @NonNull String data) {
                        delegate.onBannerEvent(ad, name, data);
                    }

                    @Override
                    public void onBannerClicked(@NonNull View ad) {
                        // do nothing
                    }

                    @Override
                    public void onNoBannerToLoad(@Nullable View ad) {
                        delegate.onNoInsertToAdd(adapterIndex);
                    }
                });
            } else if (delegate.getInsertedAdsAdapter() instanceof EasyMediationNativeAdAdapter) {
                ((EasyMediationNativeAdAdapter) delegate.getInsertedAdsAdapter()).loadNativeAd(new EasyMediationArgs(config.getAdMobArgs(), config.getDfpArgs()), new EasyNativeAdListener<Object>() {
                    @Override
                    public void onAppEventReceived(@NonNull String name, @NonNull String data) {
                        delegate.onInsertedAdEvent(name, data);
                    }

                    @Override
                    public void onNativeAdLoaded(Object banner) {
                        delegate.onInsertLoaded(banner, adapterIndex);
                    }

                    @Override
                    public void onBannerAdLoaded(View banner) {
                        delegate.onInsertLoaded(banner, adapterIndex);
                    }

                    @Override
                    public void onNativeAdFailed(String errorCode, Exception errorCause) {
                        delegate.onNativeAdError(errorCode, errorCause);
                    }

                    @Override
                    public void onNoNativeToLoad() {
                        delegate.onNoInsertToAdd(adapterIndex);
                    }
                });
            } else {
                delegate.onNoInsertToAdd(adapterIndex);
            }
        }
    }

    // Decides, for each loaded insert, whether to fetch it again now or just mark it for later.
    // The work is deferred until the recycler is outside a layout pass. Inserts near the visible
    // range are loaded again immediately, and the others only get their reload flag set, so
    // shouldLoadInsert requests them when they come into view. Position type 2 and a missing
    // recycler skip the whole process.
    public static <T> void reloadInserts(Delegate<T> delegate) {
        EasyAdRecyclerConfiguration config = delegate.getInsertedAdConfiguration();
        int positionType = config.getPositionType();
        if (delegate.getRecyclerView() != null && positionType != 2) {
            doOutOfLayoutPass(delegate.getRecyclerView(), new Runnable() {
                @Override
                public void run() {
                    if (delegate.getInserts() == null) {
                        return;
                    }

                    int firstVisibleIndex = -1;
                    int lastVisibleIndex = -1;

                    // Only linear and grid managers give visible positions. With any other manager
                    // both stay -1, so no insert counts as near, and every idle insert is only
                    // flagged.
                    if (delegate.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) delegate.getLayoutManager();
                        firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
                        lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                    }

                    List<DataContainer> containers = delegate.getContainers();

                    SparseArray<Object> insertedItems = delegate.getInserts();
                    int maxWaitingAds = config.getLoadThreshold();

                    // Get all insert index of visible or near
                    List<Integer> indexesShouldPopulate = new ArrayList<>();

                    if (firstVisibleIndex >= 0 && lastVisibleIndex >= 0 && containers != null) {
                        // Scans the visible range widened by the configured load threshold on both
                        // sides and clamped to the list. For example, with first visible 10, last
                        // visible 14 and threshold 3, containers 7 through 17 are checked.
                        int minIndex = Math.max(firstVisibleIndex - maxWaitingAds, 0);
                        int maxIndex = Math.min(lastVisibleIndex + maxWaitingAds, containers.size() - 1);

                        for (int i = minIndex; i <= maxIndex; i++) {
                            DataContainer container = containers.get(i);
                            int index = container.getOriginalIndex();
                            // In mode 0 of position type 1, a row counts only if it is an ad
                            // container holding the very object stored for its index, compared by
                            // identity. In all other cases, a real item counts when an insert is
                            // stored under its original index.
                            if ((positionType == 1 && delegate.getInsertPositionModesSparse().get(index) == 0
                                    ? !container.isRealData() && insertedItems.get(index) == container.getData()
                                    : container.isRealData() && insertedItems.get(index) != null)) {
                                if ((i < firstVisibleIndex && firstVisibleIndex - i <= maxWaitingAds) // Need to be prepared for later
                                        || (i > lastVisibleIndex && i - lastVisibleIndex <= maxWaitingAds) // Need to be prepared for later
                                        || (i >= firstVisibleIndex && i <= lastVisibleIndex) // Should be now
                                ) {
                                    indexesShouldPopulate.add(index);
                                }
                            }
                        }
                    }

                    List<Integer> indexesToPopulate = new ArrayList<>();
                    List<Integer> indexesNeedReload = new ArrayList<>();

                    // Inserts that are already loading, or that hold a null entry, are left
                    // untouched. Each other insert is either loaded again now or flagged, never
                    // both.
                    for (int i = 0; i < insertedItems.size(); i++) {
                        int index = insertedItems.keyAt(i);

                        // Ignore if item is already loading
                        if (delegate.getInsertsLoading().get(index) || insertedItems.valueAt(i) == null) {
                            continue;
                        }

                        if (indexesShouldPopulate.contains(index)) {
                            indexesToPopulate.add(index);
                        } else {
                            indexesNeedReload.add(index);
                        }
                    }

                    for (int index : indexesToPopulate) {
                        delegate.loadInsert(index);
                    }
                    for (int index : indexesNeedReload) {
                        delegate.getInsertsNeedReload().put(index, true);
                    }
                }
            });
        }
    }

    // Requires a non-negative index, no request already running, and either no stored ad or the
    // delegate's own reload decision. SparseBooleanArray returns false for unknown indexes, so an
    // index never seen before counts as not loading.
    public static <T> boolean shouldLoadInsert(Delegate<T> delegate, int index) {
        return index >= 0 && (delegate.getInserts().get(index) == null || delegate.shouldReloadInsert(delegate.getInserts().get(index), index)) && !delegate.getInsertsLoading().get(index);
    }

    // Shows progress only when the delegate exposes a progress bar.
    public static boolean showProgressOnLoading(Delegate<?> delegate) {
        return delegate.getProgressBar() != null;
    }

    // A visible swipe-refresh spinner already signals the load, so the progress indicator is not
    // started on top of it.
    public static void onGlobalLoadStarted(Delegate<?> delegate) {
        if (!delegate.isSwipeRefreshing() && delegate.showProgressOnLoading()) {
            delegate.startLoading(true);
        }
    }

    // Stops whichever indicator onGlobalLoadStarted would have used. The swipe spinner takes
    // precedence over the progress bar.
    public static void onGlobalLoadFinished(Delegate<?> delegate) {
        if (delegate.isSwipeRefreshing()) {
            delegate.getSwipeRefreshLayout().setRefreshing(false);
        } else if (delegate.showProgressOnLoading()) {
            delegate.stopLoading(true);
        }
    }

    // Returns a new list in the original order that keeps only the elements the delegate can
    // display. Null input gives null, and processData only calls this with non-null data.
    public static <T> List<T> filterData(Delegate<T> delegate, List<? extends T> data) {
        if (data == null) {
            return null;
        }

        List<T> filteredList = new ArrayList<>(data.size());
        T element;

        for (int i = 0, s = data.size(); i < s; i++) {
            element = data.get(i);
            if (delegate.canDisplayElement(element)) {
                filteredList.add(element);
            }
        }
        return filteredList;
    }

    @Override
    public void onAppEvent(@NonNull String name, @NonNull String data) {
        // Remote app events are not handled here
    }

    // Swaps in the banner container for the banner header view type, and keeps the given view for
    // any other type.
    public static View onCreateScrollableHeaderView(Delegate<?> delegate, int viewType, View view) {
        if (viewType == R.id.easy_scrollable_ban_header_view_type) {
            return delegate.getBannerContainer();
        }
        return view;
    }

    // The banner takes one scrollable header slot. This count is the offset that getAdapterIndex
    // and onInsertLoaded add to container positions.
    public static int getScrollableHeaderCount(Delegate<?> delegate) {
        return delegate.hasBanner() ? 1 : 0;
    }

    // Only adapter position 0 gets the banner view type, and only when a banner exists. Every
    // other position keeps the default type.
    public static int getScrollableHeaderViewType(Delegate<?> delegate, int position, int defaultViewType) {
        return (delegate.hasBanner() && position == 0) ? R.id.easy_scrollable_ban_header_view_type : defaultViewType;
    }
}
