/*
 * Shows a list of T in a RecyclerView hosted by a container view that the fragment builds in
 * onCreateView and returns as its own view, with paging, swipe-to-refresh, inserts, sections,
 * banners and native ads. Control runs both ways. The fragment's lifecycle and public data methods
 * forward to the container kept in mRecyclerViewContainer. ForwardingRecyclerContainerView sends
 * the container's hooks back to the fragment, where most defaults call static helpers in
 * EasyRecyclerContainerDefaultImpl with the fragment as Delegate. The container exists only after
 * onCreateView, so most accessors return null or false, or do nothing, before then.
 */
package com.gardenor.core.recycler.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardenor.core.ads.easy.util.EasyAdRecyclerConfiguration;
import com.gardenor.core.ads.google.admob.models.EasyAdMobArgs;
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs;
import com.gardenor.core.ads.interfaces.EasyAdAdapter;
import com.gardenor.core.ads.views.EasyBannerContainer;
import com.gardenor.core.progress.EasyLoadingFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.adapters.EasyDefaultAdapter;
import com.gardenor.core.recycler.delegates.EasyRecyclerContainerDefaultImpl;
import com.gardenor.core.recycler.listeners.EndlessRecyclerOnScrollListener;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.models.Section;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.core.recycler.views.EasyRecyclerView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Generic {@link Fragment} to display a paginated {@link RecyclerView}.
 */
public abstract class EasyRecyclerFragment<T> extends EasyLoadingFragment implements EasyRecyclerContainerDefaultImpl.Delegate<T> {

	/**
	 * Built in onCreateView and returned as the fragment's view; it stays null before that, which
	 * is why most forwarding methods below check it first. Both directions of forwarding go
	 * through this one reference.
	 */
	protected EasyRecyclerContainerView<T> mRecyclerViewContainer;
	/**
	 * Lets onResume tell the first resume, which follows creation, from later returns to the
	 * fragment; only the later ones reach onReturn.
	 */
	protected boolean mFirstResume = true;

	/**
	 * Create the container displaying the {@link EasyRecyclerView}
	 */
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Built before the hook runs so that onCreateViewSpecific can already work on it. Its
		// constructor reads getContext(), which is available here because onCreateView runs while
		// the fragment is attached.
		mRecyclerViewContainer = createRecyclerViewContainer();
		onCreateViewSpecific(inflater, mRecyclerViewContainer, savedInstanceState);
		return mRecyclerViewContainer;
	}

	/**
	 * Overriding this replaces ForwardingRecyclerContainerView, whose methods are what connect the
	 * container's hooks to this fragment's overridable methods.
	 */
	@NonNull
	protected EasyRecyclerContainerView<T> createRecyclerViewContainer() {
		return new ForwardingRecyclerContainerView();
	}

	/**
	 * Hook called once the recycler container has been created.
	 */
	protected void onCreateViewSpecific(LayoutInflater inflater, View view, Bundle savedInstanceState) {
	}

	/**
	 * The fragment tells the container about destruction itself because
	 * ForwardingRecyclerContainerView returns false from followLifecycle. The null check covers a
	 * fragment destroyed without its view ever being created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getRecyclerViewContainer() != null) {
			getRecyclerViewContainer().onDestroy();
		}
	}

	/**
	 * Runs after onCreateView in the fragment lifecycle, so mRecyclerViewContainer is set by then;
	 * setup happens here, after the view hierarchy has had its saved state restored, rather than
	 * at creation.
	 */
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Setup the recycler view with the required elements
		mRecyclerViewContainer.setup();
	}

	/**
	 * Don't forget to call this method in your subclass if you override it!
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Example: the first onResume only clears mFirstResume; coming back from another screen
		// resumes again and calls onReturn, which by default reloads the banner.
		if (mFirstResume) {
			mFirstResume = false;
		} else {
			onReturn();
		}
	}

	/**
	 * Hook for every resume after the first; an override that still wants the banner refreshed
	 * must call super.
	 */
	protected void onReturn() {
		loadBanner();
	}

	/**
	 * The helper receives this fragment as its Delegate, and force is passed through unchanged.
	 * The container's loadFirstPage also routes here, so an override changes both paths.
	 */
	public void loadFirstPage(boolean force) {
		EasyRecyclerContainerDefaultImpl.loadFirstPage(this, force);
	}

	/**
	 * Reached both directly and from the container's loadNextPage.
	 */
	@Override
	public void loadNextPage() {
		EasyRecyclerContainerDefaultImpl.loadNextPage(this);
	}

	/**
	 * Also reached from the container's onError. It must run on the UI thread, as annotated.
	 */
	@UiThread
	public void onError() {
		EasyRecyclerContainerDefaultImpl.onError(this);
	}

	/**
	 * Treats an empty result as a loaded page with no items, so it takes the same onPageLoaded
	 * path, including any override, as a normal page.
	 */
	@UiThread
	public void onEmptyPageLoaded() {
		onPageLoaded(Collections.<T>emptyList());
	}

	/**
	 * The container reads this through its getInnerDataClass.
	 */
	protected abstract Class<?> getDataClass();

	/**
	 * Create the {@link RecyclerView.LayoutManager} for the internal {@link RecyclerView}
	 */
	protected RecyclerView.LayoutManager createLayoutManager() {
		// Called by the container through its own createLayoutManager; the helper gets the context
		// and this fragment as Delegate.
		return EasyRecyclerContainerDefaultImpl.createLayoutManager(getContext(), this);
	}

	/**
	 * Create the {@link RecyclerView.ItemDecoration} for the internal {@link RecyclerView}
	 */
	protected RecyclerView.ItemDecoration createItemDecoration() {
		return EasyRecyclerContainerDefaultImpl.createItemDecoration();
	}

	/**
	 * Create the {@link RecyclerView.ItemAnimator} for the internal {@link RecyclerView}
	 */
	protected RecyclerView.ItemAnimator createItemAnimator() {
		return EasyRecyclerContainerDefaultImpl.createItemAnimator();
	}

	/**
	 * Specify if the items order should be reversed in the container.
	 */
	@Override
	public boolean isReverseLayout() {
		return EasyRecyclerContainerDefaultImpl.isReverseLayout();
	}

	/**
	 * Specify the number of columns to be displayed.
	 */
	@Override
	public abstract int getNbColumns();

	/**
	 * Specify the recycler view orientation (if it's horizontal or vertical)
	 */
	@Override
	public int getRecyclerOrientation() {
		return EasyRecyclerContainerDefaultImpl.getRecyclerOrientation();
	}

	/**
	 * Specify the number of items to prefetch the next page.
	 */
	@Override
	public int getPreloadThreshold() {
		return EasyRecyclerContainerDefaultImpl.getPreloadThreshold();
	}

	/**
	 * Indicate if next page should be automatically requested or not.
	 */
	@Override
	public abstract boolean isPageable();

	/**
	 * Indicate if there is a next page to load.
	 */
	@Override
	public boolean hasNextPage() {
		// Also answers the container's hasNextPage, so the container's paging follows whatever
		// this returns.
		return EasyRecyclerContainerDefaultImpl.hasNextPage(this);
	}

	/**
	 * Request a page of data
	 */
	@Override
	public abstract void requestPage(boolean refresh);

	/**
	 * Indicate if the {@link SwipeRefreshLayout} is currently refreshing.
	 */
	@Override
	public boolean isSwipeRefreshing() {
		return EasyRecyclerContainerDefaultImpl.isSwipeRefreshing(this);
	}

	/**
	 * @return true if swipe-to-refresh gesture should be allowed.
	 */
	protected abstract boolean hasSwipeToRefresh();

	/**
	 * Called when a new page of data has been loaded.
	 *
	 * @param newPageData the loaded elements.
	 */
	@Override
	@UiThread
	public void onPageLoaded(List<? extends T> newPageData) {
		// The container's onPageLoaded(List) calls here, so an override sees every loaded page,
		// whichever side reported it.
		EasyRecyclerContainerDefaultImpl.onPageLoaded(this, newPageData);
	}

	/**
	 * Called when a new page of data grouped by sections has been loaded.
	 *
	 * @param newPageData the loaded elements by section.
	 */
	@UiThread
	protected void onPageLoaded(LinkedHashMap<Section, List<T>> newPageData) {
		// A LinkedHashMap iterates sections in the order they were inserted, so the caller
		// controls section order. The container's sectioned onPageLoaded also calls here.
		EasyRecyclerContainerDefaultImpl.onPageLoaded(this, newPageData);
	}

	@Override
	public EndlessRecyclerOnScrollListener getEndlessRecyclerOnScrollListener() {
		return mRecyclerViewContainer.getEndlessRecyclerOnScrollListener();
	}

	/**
	 * Create the recyclerview adapter depending on the data to be displayed.
	 */
	protected abstract EasyAdapter<?> createAdapter(EasyRecyclerContainerView<T> container);

	@LayoutRes
	protected int getLayoutId() {
		// Layout resource picked by the helper for this fragment; the container asks for it
		// through its getLayoutId.
		return EasyRecyclerContainerDefaultImpl.getLayoutId(this);
	}

	public EasyRecyclerContainerView<T> getRecyclerViewContainer() {
		return mRecyclerViewContainer;
	}

	/**
	 * @return true if the data should be saved.
	 */
	protected boolean shouldSaveData() {
		// The container reads this through its own shouldSaveData.
		return true;
	}

	/**
	 * @return the {@link EasyRecyclerView} displayed in this {@link Fragment}
	 */
	@Override
	public EasyRecyclerView getRecyclerView() {
		// Returns null until onCreateView has built the container, like the other getters that
		// test mRecyclerViewContainer.
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getRecyclerView();
	}

	@Override
	public EasyAdapter<?> getAdapter() {
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getAdapter();
	}

	@Override
	public RecyclerView.LayoutManager getLayoutManager() {
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getLayoutManager();
	}

	@Override
	public View getProgressBar() {
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getProgressBar();
	}

	@Override
	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getSwipeRefreshLayout();
	}

	@Override
	public List<? extends T> filterData(List<? extends T> data) {
		// The container's filterData and canDisplayElement both come back to this fragment, so
		// overrides here change what the container keeps.
		return EasyRecyclerContainerDefaultImpl.filterData(this, data);
	}

	@Override
	public void processData() {
		// Reached from the container's processData; the helper works on this fragment as Delegate.
		EasyRecyclerContainerDefaultImpl.processData(this);
	}

	protected View getFixedHeader() {
		return EasyRecyclerContainerDefaultImpl.getFixedHeader();
	}

	protected void inflateLayout(ViewGroup container, @LayoutRes int layoutId) {
		// The container passes itself as the parent, so the layout is inflated into the container
		// view.
		EasyRecyclerContainerDefaultImpl.inflateLayoutId(getContext(), container, layoutId);
	}

	/**
	 * A subclass returning true must also override getData and setData. The container's versions
	 * then call the fragment's, and the base versions here throw IllegalStateException in that
	 * mode.
	 */
	protected boolean isDataStorageOverriden() {
		return false;
	}

	/**
	 * @return the current data set displayed in the recycler view
	 */
	@Override
	public List<T> getData() {
		// The throw also stops a loop: with overridden storage the container's getData calls this
		// method, so answering from the container again would bounce between the two forever. An
		// override must therefore not call the container's getData.
		if (isDataStorageOverriden()) {
			throw new IllegalStateException("This method should be overriden is data storage is overriden");
		} else {
			return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getData();
		}
	}

	/**
	 * Display the provided elements.
	 *
	 * @param data the new elements to display.
	 */
	@Override
	public void setData(List<T> data) {
		// Same rule as getData: with overridden storage the container's setData sends the list
		// here. The override must store it without calling the container's setData, which would
		// come straight back.
		if (isDataStorageOverriden()) {
			throw new IllegalStateException("This method should be overriden is data storage is overriden");
		} else if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.setData(data);
		}
	}

	/**
	 * Like the data mutators below, this is a no-op until the container exists.
	 */
	public void clearData() {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.clearAll();
		}
	}

	/**
	 * Positions and lists go to the container as given; apart from the annotations, the fragment
	 * applies no range checks of its own.
	 */
	public void addData(T newData) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.addData(newData);
		}
	}

	public void addData(@IntRange(from = 0) int position, @NonNull List<T> newData) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.addData(position, newData);
		}
	}

	public void addData(@NonNull List<T> newData) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.addData(newData);
		}
	}

	public void addData(@IntRange(from = 0) int position, T newData) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.addData(position, newData);
		}
	}

	public void removeData(@NonNull T data) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.removeData(data);
		}
	}

	public void removeDataAt(@IntRange(from = 0) int index) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.removeDataAt(index);
		}
	}

	/**
	 * By its annotations, start is at least 0 and itemCount is at least 1.
	 */
	public void removeDataRange(@IntRange(from = 0) int start, @IntRange(from = 1) int itemCount) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.removeDataRange(start, itemCount);
		}
	}

	public void removeDataFrom(@IntRange(from = 0) int start) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.removeDataFrom(start);
		}
	}

	public void replaceData(@IntRange(from = 0) int start, @NonNull List<T> newData) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.replaceData(start, newData);
		}
	}

	public void moveData(@IntRange(from = 0) int from, @IntRange(from = 0) int to) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.moveData(from, to);
		}
	}

	/**
	 * Replaces the whole list through the container; its DiffUtil callback comes from
	 * createSwitchCallback via the container's createListCallback.
	 */
	public void switchData(List<T> newData) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.switchData(newData);
		}
	}

	/**
	 * The container's createListCallback calls this. Override it to change how old and new
	 * ListState entries are compared.
	 */
	protected DiffUtil.Callback createSwitchCallback(@NonNull EasyRecyclerContainerView.ListState oldList, @NonNull EasyRecyclerContainerView.ListState newList) {
		return new EasyRecyclerContainerView.ListDiffCallback(oldList, newList);
	}

	@Override
	public boolean areInsertsCompatible(Object oldInsertData, Object newInsertData) {
		return EasyRecyclerContainerDefaultImpl.areInsertsCompatible(oldInsertData, newInsertData);
	}

	/**
	 * Annotated to return at least 1. The container's correspondingContainersCount calls here, as
	 * its expandItem does for expandItem below.
	 */
	@IntRange(from = 1)
	public int correspondingContainersCount(T data, int position) {
		return EasyRecyclerContainerDefaultImpl.correspondingContainersCount(data, position);
	}

	@NonNull
	@Override
	public List<DataContainer> expandItem(T data, int position) {
		return EasyRecyclerContainerDefaultImpl.expandItem(data, position);
	}

	/**
	 * Like the other insert-state getters, this returns null before the container exists.
	 */
	@Override
	public SparseArray<Object> getInserts() {
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getInserts();
	}

	@Override
	public void setSections(SparseArray<Section> section) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.setSections(section);
		}
	}

	@Override
	public SparseArray<Section> getSections() {
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getSections();
	}

	@Override
	public SparseIntArray getInsertPositionModesSparse() {
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getInsertPositionModesSparse();
	}

	@Override
	public SparseBooleanArray getInsertsNeedReload() {
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getInsertsNeedReload();
	}

	@Override
	public SparseBooleanArray getInsertsLoading() {
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getInsertsLoading();
	}

	/**
	 * Reload all displayed inserts.
	 */
	public void reloadInserts() {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.reloadInserts();
		}
	}

	/**
	 * Called when no insert should be added at the given position.
	 *
	 * @param position position of the insert
	 */
	@Override
	public void onNoInsertToAdd(int position) {
		// The container's insert hooks (shouldLoadInsert, loadInsert, requestInsert,
		// onInsertLoaded, onNoInsertToAdd) each route into the matching fragment method here,
		// which then hands this fragment to the helper. Overriding one changes the behaviour seen
		// from both sides.
		EasyRecyclerContainerDefaultImpl.onNoInsertToAdd(this, position);
	}

	/**
	 * Called when an insert has been loaded.
	 *
	 * @param position position of the insert
	 */
	@Override
	public void onInsertLoaded(Object insertData, int position) {
		EasyRecyclerContainerDefaultImpl.onInsertLoaded(this, insertData, position);
	}

	/**
	 * Launch the given insert request
	 */
	@Override
	public void requestInsert(int position) {
		EasyRecyclerContainerDefaultImpl.requestInsert(this, position);
	}

	/**
	 * Load the given insert to be displayed if needed
	 */
	@Override
	public void loadInsert(int position) {
		EasyRecyclerContainerDefaultImpl.loadInsert(this, position);
	}

	/**
	 * Indicate if the given insert should be loaded.
	 *
	 * @return true if the insert should be loaded, false otherwise.
	 */
	public boolean shouldLoadInsert(int position) {
		return EasyRecyclerContainerDefaultImpl.shouldLoadInsert(this, position);
	}

	/**
	 * Filter to reload some inserts.
	 *
	 * @param position position of the insert
	 * @param data     the insert object to inspect
	 * @return true if this insert need to be reloaded when needed.
	 */
	@Override
	public boolean shouldReloadInsert(Object data, int position) {
		return EasyRecyclerContainerDefaultImpl.shouldReloadInsert(this, position);
	}

	@NonNull
	@Override
	public synchronized EasyAdRecyclerConfiguration getInsertedAdConfiguration() {
		return mRecyclerViewContainer == null ? EasyAdRecyclerConfiguration.NONE : mRecyclerViewContainer.getInsertedAdConfiguration();
	}

	protected EasyAdAdapter createAdAdapter() {
		return EasyRecyclerContainerDefaultImpl.createAdAdapter(this);
	}

	/**
	 * The container calls this with its recycler view; the helper also gets the context and this
	 * fragment.
	 */
	public EasyBannerContainer createBannerContainer(EasyRecyclerView recyclerView) {
		return EasyRecyclerContainerDefaultImpl.createBannerContainer(getContext(), recyclerView, this);
	}

	@Override
	public EasyBannerContainer getBannerContainer() {
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getBannerContainer();
	}

	protected EndlessRecyclerOnScrollListener createEndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
		return EasyRecyclerContainerDefaultImpl.createEndlessRecyclerOnScrollListener(this, layoutManager);
	}

	/**
	 * Synchronized on the fragment together with the ad getters, so a configuration change and a
	 * read from another thread cannot run at the same time. It has no effect before the container
	 * exists.
	 */
	public synchronized void setNativeAdConfiguration(@NonNull EasyAdRecyclerConfiguration configuration) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.setNativeAdConfiguration(configuration);
		}
	}

	/**
	 * The container's createAdConfiguration comes here.
	 */
	@NonNull
	public EasyAdRecyclerConfiguration createNativeAdConfiguration() {
		return EasyRecyclerContainerDefaultImpl.createAdConfiguration();
	}

	@Override
	public synchronized EasyAdAdapter getInsertedAdsAdapter() {
		return mRecyclerViewContainer == null ? null : mRecyclerViewContainer.getInsertedAdsAdapter();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<DataContainer> getContainers() {
		// The raw List cast bridges the container's element type to the Delegate's
		// List<DataContainer>; the cast is unchecked, hence the suppression.
		return mRecyclerViewContainer == null ? null : (List) mRecyclerViewContainer.getContainers();
	}

	@Override
	public void setContainers(List<DataContainer> containers) {
		// Reaches the container's setContainers through the Delegate interface; for
		// ForwardingRecyclerContainerView that stores the list with setMContainers.
		if (mRecyclerViewContainer != null) {
			((EasyRecyclerContainerDefaultImpl.Delegate<T>) mRecyclerViewContainer).setContainers(containers);
		}
	}

	@Override
	public boolean isForceReload() {
		// Reads false when there is no container, as do isLoading and isInError.
		return mRecyclerViewContainer != null && mRecyclerViewContainer.isForceReload();
	}

	@Override
	public void setForceReload(boolean forceReload) {
		mRecyclerViewContainer.setForceReload(forceReload);
	}

	@Override
	public boolean isLoading() {
		return mRecyclerViewContainer != null && mRecyclerViewContainer.isLoading();
	}

	@Override
	public void setLoading(boolean loading) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.setLoading(loading);
		}
	}

	@Override
	public boolean isInError() {
		return mRecyclerViewContainer != null && mRecyclerViewContainer.isInError();
	}

	@Override
	public void setInError(boolean inError) {
		if (mRecyclerViewContainer != null) {
			mRecyclerViewContainer.setInError(inError);
		}
	}

	/**
	 * A fixed default that the container reads through its own getInitialItemPrefetchCount;
	 * override it to change the value.
	 */
	@Override
	public int getInitialItemPrefetchCount() {
		return 2;
	}

	/**
	 * @return true if a banner should be displayed.
	 */
	@Override
	public boolean hasBanner() {
		// Banners and inserted ads are off by default: the ad argument getters return null and the
		// banner and ad callbacks do nothing until overridden.
		return false;
	}

	/**
	 * Load the banner.
	 */
	@Override
	public void loadBanner() {
		// Runs on every resume after the first through onReturn, and from the container's
		// loadBanner.
		EasyRecyclerContainerDefaultImpl.loadBanner(this);
	}

	/**
	 * AdMob arguments to request a banner once a view is loaded.
	 */
	@Override
	public EasyAdMobArgs getAdMobBannerArgs() {
		return null;
	}

	@Override
	public void onBannerClicked(View bannerView) {
	}

	@Override
	public void onBannerError(View bannerView, Throwable exception) {
	}

	@Override
	public void onBannerLoaded(View bannerView) {
	}

	@Override
	public void onNoBannerLoaded() {
	}

	/**
	 * DFP arguments to request a banner once a view is loaded.
	 */
	@Override
	public EasyDfpBannerArgs getDfpBannerArgs() {
		return null;
	}

	@Override
	public void onBannerEvent(View bannerView, String event, String data) {
	}

	/**
	 * Filter for an element to be allowed or not in the list.
	 */
	@Override
	public boolean canDisplayElement(T data) {
		// Accepts every element by default; the container's canDisplayElement returns this result.
		return true;
	}

	/**
	 * @return true if inserted ads should be added.
	 */
	@Override
	public boolean hasInsertedAds() {
		return false;
	}

	@Override
	public void onInsertedAdEvent(String name, String data) {
	}

	@Override
	public void onNativeAdError(String errorCode, Exception exception) {
	}

	@Override
	public void onGlobalLoadStarted() {
		// Reached from the container's onGlobalLoadStarted; onGlobalLoadFinished below works the
		// same way.
		EasyRecyclerContainerDefaultImpl.onGlobalLoadStarted(this);
	}

	@Override
	public void onGlobalLoadFinished() {
		EasyRecyclerContainerDefaultImpl.onGlobalLoadFinished(this);
	}

	@NonNull
	@Override
	public View[] viewsToHideDuringLoading() {
		// Reached from the container's viewsToHideDuringLoading; annotated never to return null.
		return EasyRecyclerContainerDefaultImpl.viewsToHideDuringLoading(this);
	}

	/**
	 * Hide the progress bar and show the list.
	 */
	public void hideProgressBar(boolean animate) {
		fadeViews(animate, new View[0], new View[]{getProgressBar()});
	}

	/**
	 * Hide the progress bar and show the list.
	 */
	@Deprecated
	public void hideProgress(boolean animate) {
		// Kept for old callers; it goes through stopLoading, which the container's hideProgress
		// also reaches.
		stopLoading(animate);
	}

	/**
	 * Show the progress bar and hide the list.
	 */
	public void showProgressBar(boolean animate) {
		fadeViews(animate, new View[]{getProgressBar()}, new View[0]);
	}

	/**
	 * Show the progress bar and hide the list.
	 */
	@Deprecated
	public void showProgress(boolean animate) {
		// Kept for old callers; it goes through startLoading, which the container's showProgress
		// also reaches.
		startLoading(animate);
	}

	/**
	 * Indicate if the progress must be displayed when launching {@link #startLoading(boolean)}
	 */
	@Override
	public boolean showProgressOnLoading() {
		return EasyRecyclerContainerDefaultImpl.showProgressOnLoading(this);
	}

	@Override
	public void startLoading(boolean animate) {
		// Overridden only to call super, so the container's startLoading, which forwards here,
		// ends in EasyLoadingFragment's implementation; stopLoading below does the same.
		super.startLoading(animate);
	}

	@Override
	public void stopLoading(boolean animate) {
		super.stopLoading(animate);
	}

	/**
	 * Base adapter for subclasses' createAdapter. It binds to the fragment's context and the given
	 * container, and gets its scrollable header count, header view types and header views from the
	 * helper, with this fragment as Delegate. As a non-static inner class, it can only be created
	 * with a fragment instance.
	 */
	public abstract class AbstractAdapter<VH extends RecyclerView.ViewHolder> extends EasyDefaultAdapter<T, VH> {
		public AbstractAdapter(EasyRecyclerContainerView<T> recyclerViewContainer) {
			// Reads getContext() at construction, so the adapter has to be created while the
			// fragment is attached.
			super(EasyRecyclerFragment.this.getContext(), recyclerViewContainer);
		}

		@Override
		public int getScrollableHeaderCount() {
			return EasyRecyclerContainerDefaultImpl.getScrollableHeaderCount(EasyRecyclerFragment.this);
		}

		@Override
		protected int getScrollableHeaderViewType(int position) {
			// The superclass's view type for the position is computed first and passed to the
			// helper, which returns the type to use.
			return EasyRecyclerContainerDefaultImpl.getScrollableHeaderViewType(EasyRecyclerFragment.this, position, super.getScrollableHeaderViewType(position));
		}

		@Override
		protected View onCreateScrollableHeaderView(@NonNull ViewGroup parent, int viewType) {
			// The superclass's header view is created first and handed to the helper, which
			// returns the view to use.
			return EasyRecyclerContainerDefaultImpl.onCreateScrollableHeaderView(EasyRecyclerFragment.this, viewType, super.onCreateScrollableHeaderView(parent, viewType));
		}
	}

	/**
	 * Container whose overridden hooks each call back into the enclosing fragment, so the
	 * fragment's overridable methods control layout, adapter, paging, inserts, loading state and
	 * ads. As an inner class, it keeps a reference to the fragment it was created for.
	 */
	public class ForwardingRecyclerContainerView extends EasyRecyclerContainerView<T> {

		public ForwardingRecyclerContainerView() {
			// Uses the fragment's context, so it must be created while the fragment is attached,
			// as onCreateView does.
			super(EasyRecyclerFragment.this.getContext());
		}

		@Override
		protected RecyclerView.LayoutManager createLayoutManager() {
			return EasyRecyclerFragment.this.createLayoutManager();
		}

		@IntRange(from = 1)
		@Override
		public int correspondingContainersCount(T data, int position) {
			return EasyRecyclerFragment.this.correspondingContainersCount(data, position);
		}

		@Override
		protected RecyclerView.ItemDecoration createItemDecoration() {
			return EasyRecyclerFragment.this.createItemDecoration();
		}

		@Override
		protected RecyclerView.ItemAnimator createItemAnimator() {
			return EasyRecyclerFragment.this.createItemAnimator();
		}

		@LayoutRes
		@Override
		protected int getLayoutId() {
			return EasyRecyclerFragment.this.getLayoutId();
		}

		@Override
		protected Class<?> getInnerDataClass() {
			return EasyRecyclerFragment.this.getDataClass();
		}

		@Override
		protected EasyAdapter<?> createAdapter() {
			// Passes itself so that the adapter is bound to this container.
			return EasyRecyclerFragment.this.createAdapter(this);
		}

		@Override
		public List<? extends T> filterData(List<? extends T> data) {
			return EasyRecyclerFragment.this.filterData(data);
		}

		@Override
		public boolean canDisplayElement(T data) {
			return EasyRecyclerFragment.this.canDisplayElement(data);
		}

		@Override
		protected View getFixedHeader() {
			return EasyRecyclerFragment.this.getFixedHeader();
		}

		@Override
		public boolean isReverseLayout() {
			return EasyRecyclerFragment.this.isReverseLayout();
		}

		@Override
		public int getNbColumns() {
			return EasyRecyclerFragment.this.getNbColumns();
		}

		@Override
		public int getRecyclerOrientation() {
			return EasyRecyclerFragment.this.getRecyclerOrientation();
		}

		@Override
		public int getPreloadThreshold() {
			return EasyRecyclerFragment.this.getPreloadThreshold();
		}

		// Raw lists: the container view (Kotlin) types its rows as DataContainer<?>, the delegate as
		// raw DataContainer.
		@NonNull
		@Override
		public List expandItem(T data, int position) {
			return EasyRecyclerFragment.this.expandItem(data, position);
		}

		@Override
		public List getContainers() {
			return super.getContainers();
		}

		@Override
		public void setContainers(List containers) {
			// This is where the fragment's setContainers ends up.
			setMContainers(containers);
		}

		@Override
		protected boolean hasSwipeToRefresh() {
			return EasyRecyclerFragment.this.hasSwipeToRefresh();
		}

		@Override
		protected void inflateLayout(@LayoutRes int layoutId) {
			// Passes this container as the parent view for inflation.
			EasyRecyclerFragment.this.inflateLayout(this, layoutId);
		}

		@Override
		public boolean isPageable() {
			return EasyRecyclerFragment.this.isPageable();
		}

		@Override
		public boolean hasNextPage() {
			return EasyRecyclerFragment.this.hasNextPage();
		}

		@Override
		public void requestPage(boolean refresh) {
			EasyRecyclerFragment.this.requestPage(refresh);
		}

		@Override
		public boolean showProgressOnLoading() {
			return EasyRecyclerFragment.this.showProgressOnLoading();
		}

		@NonNull
		@Override
		public View[] viewsToHideDuringLoading() {
			return EasyRecyclerFragment.this.viewsToHideDuringLoading();
		}

		@Override
		public void onGlobalLoadStarted() {
			EasyRecyclerFragment.this.onGlobalLoadStarted();
		}

		@Override
		public void onGlobalLoadFinished() {
			EasyRecyclerFragment.this.onGlobalLoadFinished();
		}

		@Override
		@UiThread
		protected void onPageLoaded(LinkedHashMap<Section, List<T>> newPageData) {
			// Routes sectioned pages to the fragment, which hands them to the helper.
			EasyRecyclerFragment.this.onPageLoaded(newPageData);
		}

		@Override
		public void fadeViews(boolean animate, @NonNull View[] hideViews, @NonNull View[] showViews) {
			// Loading visibility changes from the container go through the fragment's fadeViews,
			// the same method the fragment's progress bar helpers use.
			EasyRecyclerFragment.this.fadeViews(animate, hideViews, showViews);
		}

		@Override
		public void startLoading(boolean animate) {
			EasyRecyclerFragment.this.startLoading(animate);
		}

		@Override
		public void stopLoading(boolean animate) {
			EasyRecyclerFragment.this.stopLoading(animate);
		}

		@Override
		@Deprecated
		public void showProgress(boolean animate) {
			// The deprecated path keeps the same routing by calling this container's startLoading,
			// which forwards to the fragment.
			startLoading(animate);
		}

		@Deprecated
		@Override
		public void hideProgress(boolean animate) {
			stopLoading(animate);
		}

		@Override
		public void processData() {
			EasyRecyclerFragment.this.processData();
		}

		@Override
		@UiThread
		public void onError() {
			EasyRecyclerFragment.this.onError();
		}

		@Override
		public boolean hasBanner() {
			return EasyRecyclerFragment.this.hasBanner();
		}

		@Override
		protected EasyBannerContainer createBannerContainer(EasyRecyclerView recyclerView) {
			return EasyRecyclerFragment.this.createBannerContainer(recyclerView);
		}

		@Override
		protected EndlessRecyclerOnScrollListener createEndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
			return EasyRecyclerFragment.this.createEndlessRecyclerOnScrollListener(layoutManager);
		}

		@Override
		public void loadBanner() {
			EasyRecyclerFragment.this.loadBanner();
		}

		@Override
		public boolean hasInsertedAds() {
			return EasyRecyclerFragment.this.hasInsertedAds();
		}

		@Override
		@NonNull
		protected EasyAdAdapter createAdAdapter(EasyAdRecyclerConfiguration adRecyclerConfiguration) {
			return EasyRecyclerFragment.this.createAdAdapter();
		}

		@Override
		public EasyAdRecyclerConfiguration createAdConfiguration() {
			return EasyRecyclerFragment.this.createNativeAdConfiguration();
		}

		@Override
		public EasyAdMobArgs getAdMobBannerArgs() {
			return EasyRecyclerFragment.this.getAdMobBannerArgs();
		}

		@Override
		public void onNoBannerLoaded() {
			EasyRecyclerFragment.this.onNoBannerLoaded();
		}

		@Override
		public void onBannerLoaded(View bannerView) {
			EasyRecyclerFragment.this.onBannerLoaded(bannerView);
		}

		@Override
		public void onBannerError(View bannerView, Throwable cause) {
			EasyRecyclerFragment.this.onBannerError(bannerView, cause);
		}

		@Override
		public void onBannerClicked(View bannerView) {
			EasyRecyclerFragment.this.onBannerClicked(bannerView);
		}

		@Override
		public void onBannerEvent(View bannerView, String event, String data) {
			EasyRecyclerFragment.this.onBannerEvent(bannerView, event, data);
		}

		@Override
		protected boolean followLifecycle() {
			// The fragment drives the lifecycle instead: it calls setup from onViewStateRestored
			// and onDestroy from its own onDestroy.
			return false;
		}

		@Override
		protected boolean shouldSaveData() {
			return EasyRecyclerFragment.this.shouldSaveData();
		}

		@Override
		public boolean isSwipeRefreshing() {
			return EasyRecyclerFragment.this.isSwipeRefreshing();
		}

		@Override
		public boolean shouldLoadInsert(int position) {
			return EasyRecyclerFragment.this.shouldLoadInsert(position);
		}

		@Override
		public void loadInsert(int position) {
			EasyRecyclerFragment.this.loadInsert(position);
		}

		@Override
		public void requestInsert(int position) {
			EasyRecyclerFragment.this.requestInsert(position);
		}

		@Override
		public boolean shouldReloadInsert(Object insertData, int position) {
			return EasyRecyclerFragment.this.shouldReloadInsert(insertData, position);
		}

		@Override
		public boolean areInsertsCompatible(Object oldInsertData, Object newInsertData) {
			return EasyRecyclerFragment.this.areInsertsCompatible(oldInsertData, newInsertData);
		}

		@Override
		public int getInitialItemPrefetchCount() {
			return EasyRecyclerFragment.this.getInitialItemPrefetchCount();
		}

		@Override
		public void loadNextPage() {
			EasyRecyclerFragment.this.loadNextPage();
		}

		@Override
		public void loadFirstPage(boolean force) {
			EasyRecyclerFragment.this.loadFirstPage(force);
		}

		@Override
		@UiThread
		public void onInsertLoaded(Object insertData, int position) {
			EasyRecyclerFragment.this.onInsertLoaded(insertData, position);
		}

		@Override
		public void onNoInsertToAdd(int position) {
			EasyRecyclerFragment.this.onNoInsertToAdd(position);
		}

		@UiThread
		@Override
		public void onPageLoaded(List<? extends T> newPageData) {
			EasyRecyclerFragment.this.onPageLoaded(newPageData);
		}

		@Override
		public void onInsertedAdEvent(String name, String data) {
			EasyRecyclerFragment.this.onInsertedAdEvent(name, data);
		}

		@Override
		public void onNativeAdError(String errorCode, Exception exception) {
			EasyRecyclerFragment.this.onNativeAdError(errorCode, exception);
		}

		/**
		 * @return the current data set displayed in the recycler view
		 */
		@Override
		public List<T> getData() {
			// With overridden storage the subclass is the data source. Otherwise the container's
			// own storage answers, and the fragment's getData reaches here through
			// mRecyclerViewContainer.getData().
			if (EasyRecyclerFragment.this.isDataStorageOverriden()) {
				return EasyRecyclerFragment.this.getData();
			} else {
				return super.getData();
			}
		}

		@Override
		public void setData(List<T> data) {
			if (EasyRecyclerFragment.this.isDataStorageOverriden()) {
				// Mirror of getData: when storage is overridden, the subclass's setData receives
				// the list; otherwise super stores it.
				EasyRecyclerFragment.this.setData(data);
			} else {
				super.setData(data);
			}
		}

		@Override
		protected DiffUtil.Callback createListCallback(@NonNull ListState oldList, @NonNull ListState newList) {
			// Lets the fragment's createSwitchCallback decide how switchData compares lists.
			return EasyRecyclerFragment.this.createSwitchCallback(oldList, newList);
		}
	}
}
