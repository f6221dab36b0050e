/*
 * Base fragment for paged list screens that fetch items, filter them and mix ad inserts into a
 * RecyclerView. The page's selection state, isDefaultPage, gates page tracking, banner loading,
 * current-fragment reporting, ad inserts and scroll-to-top. It comes from arguments in onCreate
 * and from saved state after a recreation, and pager selection callbacks update it. The request
 * event is assembled from overridable filter getters plus optional extra data. The native ad
 * configuration combines a subclass-supplied ad unit with banner positions and custom targeting.
 * Nested adapters delegate cell creation and binding to a presenter.
 */
package com.quabezo.ui.fragment.common.list;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.quabezo.R;
import com.quabezo.models.api.ads.AdDetails;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.user.UserProfile;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.activity.FilterSettingsActivity;
import com.quabezo.ui.fragment.common.PagerFragment;
import com.quabezo.ui.fragment.homepage.list.HeadlineListFragment;
import com.quabezo.ui.fragment.homepage.list.NewsfeedListFragment;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.core.ads.easy.util.EasyAdRecyclerConfiguration;
import com.gardenor.core.ads.google.dfp.models.EasyDfpNativeArgs;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import app.util.PreferencesManager;
import app.util.ViewUtils;

import app.support.DfpPrebidAdapter;
import app.support.ImageLoader;

import app.cells.AdViewHolder;

import card.presenter.CellPresenter;

import ads.AdManager;

import events.ActivityResultEvent;
import events.TabReselectedEvent;

import session.SessionManager;

import org.greenrobot.eventbus.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.ThreadMode;

public abstract class DefaultRecyclerFragment<T extends Parcelable> extends AbstractRecyclerFragment<T> implements PagerFragment.OnPageSelectedListener {
    protected boolean isDefaultPage;
    /**
     * Ids accepted as insert view types by every adapter built on the nested AbstractAdapter.
     */
    private static final int[] insertViewTypes = {R.id.easy_insert_cell_view_type, R.id.dfp_native_view_type, R.id.dfp_banner_view_type};
    /**
     * Shared empty default for getBannerUnitIds, so the default needs no new array on each call.
     */
    private static final int[] EMPTY_ARRAY = new int[0];
    /**
     * Set once the view exists; selection changes that arrive earlier are recorded in
     * pendingSelection instead of acting on the view.
     */
    protected AtomicBoolean viewCreated = new AtomicBoolean(false);
    protected AtomicBoolean pendingSelection = new AtomicBoolean(false);

    protected boolean supportsExclusionFilter() {
        return true;
    }

    @Override
    protected boolean isReturnEnabled() {
        // The return action is off while loading and on pages not currently selected.
        return !isLoading() && isDefaultPage;
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        return true;
    }

    protected String getExcludedMachines() {
        // Exclusion applies only when the subclass supports it and the user preference is on;
        // otherwise null is passed to the event builder.
        if (supportsExclusionFilter() && PreferencesManager.getInstance(getContext()).getBoolean("EXCLUSION_FILTER", false)) {
            return SessionManager.getInstance().getProfile().getApiFormattedExcludedMachines(requireContext());
        }
        return null;
    }

    protected String getCategories() {
        return "";
    }

    protected String getTypes() {
        return "";
    }

    protected String getEvents() {
        return "";
    }

    protected String getShowFilter() {
        return null;
    }

    protected Object getEventData() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page counts as selected unless its arguments explicitly set defaultPage to false; with
        // no arguments it is selected.
        isDefaultPage = getArguments() == null || getArguments().getBoolean("defaultPage", true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.viewCreated.set(true);
        return view;
    }

    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        super.onCreateViewSpecific(inflater, view, savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the saved selection state replaces the value derived from arguments
            // in onCreate.
            isDefaultPage = savedInstanceState.getBoolean("currentFragment");
        }
    }

    @Override
    protected void reportCurrentFragment() {
        if (isDefaultPage) {
            // Prevent from reporting current fragments in pagers that are not selected.
            super.reportCurrentFragment();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("currentFragment", isDefaultPage);
    }

    @Override
    public void onSelectionChanged(boolean selected) {
        // Only a real change does anything, so repeated callbacks with the same value are ignored.
        if (isDefaultPage != selected) {
            isDefaultPage = selected;
            reportCurrentFragment();

            if (this.viewCreated.get()) {
                if (selected) {
                    // Manage refresh
                    reloadInserts();
                }

                // Tracking and banner loading wait while a load is in progress.
                if (selected && !isLoading()) {
                    trackPageView();
                    loadBanner();
                }
            } else {
                // Applied once the view state is restored
                this.pendingSelection.set(true);
            }
        }
    }

    @Override
    protected void trackPageView() {
        // Only the selected page is tracked
        if (isDefaultPage) {
            // Routed through loadInitialSuper so this override can reach the parent's
            // trackPageView.
            loadInitialSuper();
        }
    }

    // CHECKSTYLE:OFF
    protected void loadInitialSuper() {
        super.trackPageView();
    }
    // CHECKSTYLE:ON

    @Override
    protected HashMap<String, String> createTagParams() {
        HashMap<String, String> parameters = super.createTagParams();
        if (supportsExclusionFilter()) {
            // The tag value reflects the current preference at the time the parameters are built,
            // not the state when the list was loaded.
            parameters.put("Filter My Devices", PreferencesManager.getInstance(getContext()).getBoolean("EXCLUSION_FILTER", false) ? "Active" : "Inactive");
        }
        return parameters;
    }

    @Override
    protected JVActionEvent getActionEvent() {
        // Each filter getter is read on every call, so subclasses can change filters between
        // requests; empty strings and null are the defaults.
        final JVActionEvent.Builder builder = new JVActionEvent.Builder(actionCode)
                .excludedMachines(getExcludedMachines()).categories(getCategories()).types(getTypes())
                .events(getEvents()).show(getShowFilter());

        Object data = getEventData();
        // Order matters: Bundle is itself Parcelable and Integer and String are Serializable, so
        // the specific checks must come first; null or any other type leaves the event without
        // data.
        if (data instanceof Bundle) {
            builder.data((Bundle) data);
        } else if (data instanceof Integer) {
            builder.data((int) data);
        } else if (data instanceof String) {
            builder.data((String) data);
        } else if (data instanceof Parcelable) {
            builder.data((Parcelable) data);
        } else if (data instanceof Serializable) {
            builder.data((Serializable) data);
        }
        return builder.build();
    }

    protected int getNativeAdUnitRes() {
        // Zero means no native ads; subclasses return a string resource id for their ad unit.
        return 0;
    }

    protected int getMediaAspectRatio() {
        return 1;
    }

    @NonNull
    @Override
    public EasyAdRecyclerConfiguration createNativeAdConfiguration() {
        int nativeAdUnitRes = getNativeAdUnitRes();
        // With the default zero ad unit the list gets no native inserts at all.
        if (nativeAdUnitRes == 0) {
            return EasyAdRecyclerConfiguration.NONE;
        }

        int[] bannerUnitIds = getBannerUnitIds();
        // Banner unit ids are string resources whose text also serves as position targeting
        // values.
        List<String> positions = new ArrayList<>(bannerUnitIds.length);
        for (int bannerUnitId : bannerUnitIds) {
            positions.add(getString(bannerUnitId));
        }

        boolean hasBanners = !positions.isEmpty();
        // The rectangle position is always added last. With one banner id the list holds two
        // positions, banner then rectangle; with none it holds only the rectangle and hasBanners
        // stays false.
        positions.add(getString(R.string.position_rectangle_atf));
        EasyDfpNativeArgs.Builder argsBuilder = (EasyDfpNativeArgs.Builder) new EasyDfpNativeArgs.Builder(getString(nativeAdUnitRes))
                .setAdChoicesPlacement(1)
                .setMediaAspectRatio(getMediaAspectRatio())
                .setPrebidAdapter(new DfpPrebidAdapter(getString(R.string.prebid_rectangle_id)))
                .withCriteo();
        AdManager.addAppVersionTargeting(argsBuilder);
        // Banner sizes are requested only when the subclass supplied banner unit ids, and app
        // version targeting is applied again after this extra setup.
        if (hasBanners) {
            argsBuilder = (EasyDfpNativeArgs.Builder) argsBuilder.requestBanners(AdManager.getAdSizes(requireContext(), bannerUnitIds).toArray(new AdSize[0]))
                    .setPrebidAdapter(new DfpPrebidAdapter(getString(R.string.prebid_banner_id)))
                    .withCriteo();
            AdManager.addAppVersionTargeting(argsBuilder);
        }

        for (Map.Entry<String, Object> entry : createBannerExtras().entrySet()) {
            Object value = entry.getValue();
            // Only String and List extras become custom targeting; values of other types are
            // ignored.
            if (value instanceof String) {
                argsBuilder.addCustomTargeting(entry.getKey(), (String) value);
            } else if (value instanceof List) {
                argsBuilder.addCustomTargeting(entry.getKey(), (List) value);
            }
        }

        argsBuilder.addCustomTargeting("position", positions);

        // Native inserts repeat at the frequency from the remote customization config.
        return EasyAdRecyclerConfiguration.repeating(Config.getCustomization(getContext()).getNativeAdFrequency())
                .addDfpArgs(argsBuilder.build())
                .build();
    }

    @Override
    public boolean canDisplayElement(T item) {
        boolean success = item != null;
        // With the filter active, JVBean items must pass the profile's filter predicate; a null
        // item fails the instanceof check and stays rejected.
        if (supportsExclusionFilter() && PreferencesManager.getInstance(getContext()).getBoolean("EXCLUSION_FILTER", false) && item instanceof JVBean) {
            success = UserProfile.canShowWhenFiltered(requireContext()).apply((JVBean) item);
        }
        // Editor content additionally depends on the premium manager allowing sponsored items.
        if (item instanceof JVContentBean && ((JVContentBean) item).isEditor()) {
            return success && PremiumManager.getInstance(requireContext()).shouldShowSponsored();
        } else {
            return success;
        }
    }

    @Override
    public boolean shouldReloadInsert(Object item, int index) {
        if (item instanceof AdDetails) {
            // An AdDetails insert can force its own reload; otherwise the parent decides.
            return ((AdDetails) item).shouldReload() || super.shouldReloadInsert(item, index);
        }
        return super.shouldReloadInsert(item, index);
    }

    @NonNull
    protected int[] getBannerUnitIds() {
        // Default is no banners, which makes createNativeAdConfiguration skip the banner request.
        return EMPTY_ARRAY;
    }

    @Override
    public void requestInsert(int position) {
        if (!PremiumManager.getInstance(requireContext()).isAdsRemoved() || !isDefaultPage) {
            onNoInsertToAdd(position);
        } else {
            super.requestInsert(position);
        }
    }

    @Override
    public void onInsertLoaded(Object item, int position) {
        if (getContext() != null) {
            if (!PremiumManager.getInstance(requireContext()).isAdsRemoved()) {
                onNoInsertToAdd(position);
            } else {
                super.onInsertLoaded(item, position);
            }
        }
    }

    @Override
    public void loadBanner() {
        // Banners load only for the selected page.
        if (isDefaultPage) {
            super.loadBanner();
        }
    }

    protected void onFilterSettingsResult(int requestCode, Bundle data) {
        if (requestCode == FilterSettingsActivity.requestCode) {
            // The keyboard is hidden before reloading the first page after the filter settings
            // screen returns.
            ViewUtils.hideKeyboard(requireActivity());
            // If filters have changed, refresh recycler with first page
            loadFirstPage(true);
        }
    }

    @Subscribe
    public final void onActivityResult(ActivityResultEvent event) {
        // Only successful results are forwarded; cancelled results leave the list as is.
        if (event.getResultCode() == FragmentActivity.RESULT_OK) {
            onFilterSettingsResult(event.getRequestCode(), event.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onTabReselected(TabReselectedEvent event) {
        // Only the visible page reacts, and only if its RecyclerView exists.
        if (isDefaultPage && getRecyclerView() != null) {
            // Stops any running fling so it does not continue after the scroll to the top starts.
            getRecyclerView().stopScroll();

            if (getLayoutManager() instanceof LinearLayoutManager) {
                // Linear layouts animate back to the top; other layout managers jump there
                // directly.
                getRecyclerView().smoothScrollToPosition(0);
            } else {
                getRecyclerView().scrollToPosition(0);
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (this.pendingSelection.getAndSet(false)) {
            onSelectionChanged(this.isDefaultPage);
        }
    }

    /**
     * Adapter whose cell and insert views are created and bound by a single presenter made once in
     * the constructor.
     */
    public abstract class CardViewAdapter extends AbstractAdapter<AdViewHolder> {
        protected CellPresenter<T, AdViewHolder> renderer;

        public CardViewAdapter(EasyRecyclerContainerView<T> container) {
            super(container);
            this.renderer = createRenderer();
        }

        protected abstract CellPresenter<T, AdViewHolder> createRenderer();

        @Override
        protected void onBindData(AdViewHolder holder, T item, int position, int viewType) {
            // Click handling is attached before the presenter binds the item's content.
            super.bindItemClick(holder, item, position, viewType);
            renderer.bind(getActivity(), holder, item, position, viewType);
        }

        @Override
        protected void onBindInsertData(AdViewHolder holder, Object item, int position, int viewType) {
            super.onBindInsertData(holder, item, position, viewType);
            renderer.bindAd(getActivity(), holder, item, position, viewType);
        }

        @NonNull
        @Override
        protected AdViewHolder onCreateViewHolder(View view, ViewGroup parent, int viewType) {
            return new AdViewHolder(view);
        }

        @NonNull
        @Override
        protected View onCreateCellView(ViewGroup parent, int viewType) {
            return renderer.createView(parent, viewType);
        }

        @Override
        protected View onCreateInsertView(ViewGroup parent, int viewType) {
            return renderer.createAdView(parent, viewType);
        }

        @Override
        public void onViewRecycled(@NonNull AdViewHolder holder) {
            super.onViewRecycled(holder);

            // Pending image loads on the holder's views are cancelled so they are not applied
            // after the holder is reused for another item.
            if (holder.coverImage != null) {
                ImageLoader.cancelImageRequest(getActivity(), holder.coverImage);
            }
            if (holder.image != null) {
                ImageLoader.cancelImageRequest(getActivity(), holder.image);
            }
        }
    }

    /**
     * Shared adapter base that maps ad insert objects to view types.
     */
    protected abstract class AbstractAdapter<VH extends RecyclerView.ViewHolder> extends AbstractRecyclerFragment<T>.AbstractAdapter<VH> {
        public AbstractAdapter(EasyRecyclerContainerView<T> container) {
            super(container);
        }

        @Override
        protected int[] getInsertViewTypes() {
            return insertViewTypes;
        }

        @Override
        protected int getInsertViewType(Object item, int position) {
            // A native ad at index 0 of a headline or newsfeed list uses the card layout; other
            // native ads use the regular native type, and banner views use the banner type.
            if (item instanceof NativeAd) {
                return ((DefaultRecyclerFragment.this instanceof HeadlineListFragment && position == 0) || (DefaultRecyclerFragment.this instanceof NewsfeedListFragment && position == 0))
                        ? R.id.dfp_native_card
                        : R.id.dfp_native_view_type;
            } else if (item instanceof AdManagerAdView) {
                return R.id.dfp_banner_view_type;
            }
            return super.getInsertViewType(item, position);
        }
    }
}
