/*
 * Base fragment for a paged, single-column vertical list that loads its data over the global
 * EventBus. requestPage fills the subclass's action event with a page number and page size, then
 * posts it. The reply comes back as a Content, ErrorEvent or NoNewDataEvent, and it is applied
 * only when its action event equals the one getActionEvent returns now. Paging and the first-page
 * tag flag survive recreation through the saved state, and a Realm instance stays open from
 * onCreate to onDestroy. The inner adapter fills the empty and error layouts through
 * bindEmptyView. Page-view analytics fire once per reset load, and banners load only when
 * PremiumManager allows ads.
 */
package com.quabezo.ui.fragment.common.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.api.tagging.WarnerTagManager;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.Paging;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.api.NoNewDataEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.activity.FilterSettingsActivity;
import com.quabezo.util.premium.PremiumManager;
import com.quabezo.util.premium.PremiumUtils;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.screen.GAScreenTag;
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs;
import com.gardenor.core.ads.views.EasyBannerContainer;
import com.gardenor.core.recycler.fragments.EasyRecyclerFragment;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.core.recycler.views.EasyRecyclerView;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.primitives.ObjectUtil;
import com.gardenor.util.screen.ScreenUtil;
import com.gardenor.util.view.ViewUtil;

import ads.AdManager;

import app.support.BatchTracker;

import animation.CardItemAnimator;

import deeplink.Navigator;

import io.realm.Realm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class AbstractRecyclerFragment<T extends Parcelable>
        extends EasyRecyclerFragment<T>
        implements PremiumUtils.RealmProvider {

    /**
     * createArguments writes this key and onCreate reads it back, using -1 when the arguments lack
     * the key.
     */
    private static final String ARG_JV_ACTION = "jvAction";
    private static final String KEY_PAGING = "paging";
    private static final String KEY_TAGGED_FOR_FIRST_PAGE = "taggedForFirstPage";

    /**
     * Set in onCreate and closed in onDestroy; getRealm hands it to PremiumUtils, so it is null
     * before onCreate runs.
     */
    public Realm realm;
    /**
     * Holds the Paging of the last accepted Content and is null until the first page arrives. It
     * drives the next page number in requestPage and the result of hasNextPage.
     */
    protected Paging paging;
    /**
     * Stays at the default 0 when the fragment has no arguments at all, and becomes -1 when
     * arguments exist but lack the key.
     */
    protected int actionCode;
    protected LayoutInflater inflater;
    /**
     * Set once trackPageView has run for the current load sequence; requestPage(true) clears it so
     * a full reload tags again.
     */
    protected boolean firstPageTagged;

    protected static Bundle createArguments(int jvAction) {

        Bundle params = new Bundle(1);
        params.putInt(ARG_JV_ACTION, jvAction);
        return params;
    }

    /**
     * Called for every request and again for every incoming reply; replies are applied only when
     * their action event equals this value, so two calls for the same list must compare equal.
     */
    protected abstract JVActionEvent getActionEvent();

    protected abstract Screen getTagScreen();

    protected abstract String getScreenName();

    /**
     * Passed as-is to the page-view tracking for matching games in trackPageView; null by default.
     */
    protected Integer getAdPosition() {
        return null;
    }

    public Game getGame() {
        return null;
    }

    protected WarnerScreen getWarnerScreen() {
        return null;
    }

    /**
     * Sent as the page size with every request, since isPageable is true here.
     */
    protected int getPerPage() {
        return 20;
    }

    /**
     * A value of 0 makes getDfpBannerArgs return null, so no DFP banner is requested.
     */
    protected int getBannerPosition() {
        return 0;
    }

    /**
     * Handed to the GA screen tag in trackPageView.
     */
    protected SparseArray<String> getCustomDimens() {
        return null;
    }

    /**
     * Each key/value pair is added to the GA screen tag as a metric; null skips the loop.
     */
    protected SparseArray<Float> getCustomMetrics() {
        return null;
    }

    /**
     * Adapter base that supplies the state layouts and binds the empty and error views through the
     * fragment's text, image and button hooks.
     */
    public abstract class AbstractAdapter<VH extends RecyclerView.ViewHolder>
            extends EasyRecyclerFragment<T>.AbstractAdapter<VH> {

        /**
         * Built from the recycler container's context, separate from the fragment's own inflater
         * field.
         */
        protected LayoutInflater inflater;

        public AbstractAdapter(EasyRecyclerContainerView<T> recyclerContainerView) {
            super(recyclerContainerView);
            inflater = LayoutInflater.from(recyclerContainerView.getContext());
        }

        @Override
        protected int getEmptyLayoutId() {
            return R.layout.empty_view;
        }

        @Override
        protected int getErrorLayoutId() {
            return R.layout.error_view;
        }

        @Override
        protected int getProgressLayoutId() {
            return R.layout.cell_progress;
        }

        @Override
        protected int getFooterLayoutId() {
            return R.layout.easy_padding_footer;
        }

        @Override
        protected int getFooterSize() {
            // The footer's height in pixels equals the card separator width, so the last card
            // keeps the same gap as the others.
            return getResources().getDimensionPixelOffset(R.dimen.card_separator_width);
        }

        /**
         * Pads the view for the bars first, then wires the empty-state button to open the filter
         * settings.
         */
        @Override
        protected void onBindEmptyView(VH vh) {
            applyBottomPadding(vh.itemView);
            bindEmptyView(vh.itemView, getEmptyImageRes(), getEmptyText(), getEmptySubText(), isEmptyButtonVisible(), getEmptyButtonText(), createFilterListener(vh.itemView));
        }

        /**
         * One error layout holds both a full-screen variant and an inline cell variant, and only
         * one of them is shown.
         */
        @Override
        protected void onBindErrorView(VH vh) {

            View fullErrorView = vh.itemView.findViewById(R.id.full_error_view);
            View cellErrorView = vh.itemView.findViewById(R.id.cell_error_view);

            // When no real items are loaded, the first page failed, so the full-screen error
            // replaces the list. Otherwise a later page failed, and a small tappable cell appears
            // below the existing items.
            if (mDatasource.getRealDataSize() == 0) {
                fullErrorView.setVisibility(View.VISIBLE);
                cellErrorView.setVisibility(View.GONE);
                applyBottomPadding(fullErrorView);
                bindEmptyView(fullErrorView, getErrorImageRes(), getErrorText(), getErrorSubText(), isErrorButtonVisible(), getErrorButtonText(), getErrorButtonListener(vh.itemView));
            } else {
                fullErrorView.setVisibility(View.GONE);
                cellErrorView.setVisibility(View.VISIBLE);
                ((TextView) cellErrorView.findViewById(R.id.error_text)).setText(getErrorCellTextRes());
                // Tapping the inline error reloads from the first page with reset set.
                cellErrorView.setOnClickListener(this::onRetryClick);
            }
        }

        /**
         * Clicks on the row are routed through onItemClick to bindItem, using the item and
         * position captured at bind time.
         */
        protected void bindItemClick(final VH vh, final T item, final int viewType, final int position) {
            vh.itemView.setOnClickListener(view -> onItemClick(vh, item, position, view));
        }

        /**
         * Only JVBean items are opened; clicks on other item types do nothing unless a subclass
         * overrides this.
         */
        protected void bindItem(VH vh, T item, int position) {
            if (item instanceof JVBean) {
                openItem(item, position);
            }
        }

        /**
         * The cast holds only because bindItem checks the type first; calling this with a
         * non-JVBean item throws ClassCastException.
         */
        protected void openItem(T item, int position) {

            Navigator.openBean(getActivity(), (JVBean) item, getScreenName());
        }

        /**
         * The casts back to VH and T are unchecked.
         */
        private void onItemClick(RecyclerView.ViewHolder vh, Parcelable item, int position, View view) {
            bindItem((VH) vh, (T) item, position);
        }

        /**
         * Sets the placeholder's height to the toolbar height plus the bottom navigation height,
         * counting each only if that view exists in the activity. For example, a 56 px toolbar and
         * a 56 px navigation bar give 112 px, and with neither present the height is 0. Nothing
         * changes while the fragment is detached.
         */
        @SuppressLint("PrivateResource")
        protected void applyBottomPadding(View empty) {
            if (getActivity() != null) {
                int toolbarHeight = ScreenUtil.getToolbarHeight(requireContext());
                int bnvHeight = getResources().getDimensionPixelOffset(R.dimen.design_bottom_navigation_height);
                int res = (getActivity().findViewById(R.id.toolbar) == null ? 0 : toolbarHeight)
                        + (getActivity().findViewById(R.id.bottom_nav) == null ? 0 : bnvHeight);
                View bottomPadding = empty.findViewById(R.id.bottom_padding);
                if (bottomPadding != null) {
                    ViewUtil.setHeight(bottomPadding, res);
                }
            }
        }

        private void onRetryClick(View v) {
            mDatasource.loadFirstPage(true);
        }
    }

    @Override
    public int getRecyclerOrientation() {
        return RecyclerView.VERTICAL;
    }

    @Override
    protected RecyclerView.ItemAnimator createItemAnimator() {
        return new CardItemAnimator();
    }

    @Override
    public boolean isPageable() {
        return true;
    }

    /**
     * isExpectedContent uses this class to check that every element of incoming data has the right
     * type.
     */
    @Override
    protected abstract Class<? extends T> getDataClass();

    @Override
    public Realm getRealm() {
        return realm;
    }

    @Override
    public int getNbColumns() {
        return 1;
    }

    protected int getEmptyImageRes() {
        return R.drawable.vues_vides_empty_content;
    }

    protected int getEmptyTextRes() {
        return R.string.default_empty_text;
    }

    /**
     * A resource id of 0 yields null, and bindEmptyView then hides the matching view; the other
     * text getters below follow the same rule.
     */
    protected CharSequence getEmptyText() {
        return getEmptyTextRes() == 0 ? null : getString(getEmptyTextRes());
    }

    protected int getEmptySubTextRes() {
        return R.string.default_empty_subtext;
    }

    protected CharSequence getEmptySubText() {
        return getEmptySubTextRes() == 0 ? null : getString(getEmptySubTextRes());
    }

    protected boolean isEmptyButtonVisible() {
        return true;
    }

    protected int getEmptyButtonTextRes() {
        return R.string.default_empty_button;
    }

    protected CharSequence getEmptyButtonText() {
        return getEmptyButtonTextRes() == 0 ? null : getString(getEmptyButtonTextRes());
    }

    protected int getErrorImageRes() {
        return R.drawable.vues_vides_server_error;
    }

    protected int getErrorTextRes() {
        return R.string.default_error_text;
    }

    protected CharSequence getErrorText() {
        return getErrorTextRes() == 0 ? null : getString(getErrorTextRes());
    }

    /**
     * Used directly for the inline error cell, with no 0 check, so it must return a real string
     * id.
     */
    protected int getErrorCellTextRes() {
        return R.string.default_error_cell_text;
    }

    protected int getErrorSubTextRes() {
        return R.string.default_error_subtext;
    }

    protected CharSequence getErrorSubText() {
        return getErrorSubTextRes() == 0 ? null : getString(getErrorSubTextRes());
    }

    /**
     * The error button is hidden by default, and the defaults below supply no text or listener for
     * it.
     */
    protected boolean isErrorButtonVisible() {
        return false;
    }

    protected int getErrorButtonTextRes() {
        return 0;
    }

    protected CharSequence getErrorButtonText() {
        return getErrorButtonTextRes() == 0 ? null : getString(getErrorButtonTextRes());
    }

    protected View.OnClickListener getErrorButtonListener(View view) {
        return null;
    }

    protected boolean isReturnEnabled() {
        return true;
    }

    /**
     * Subclasses can return false from isReturnEnabled to ignore the return action.
     */
    @Override
    protected void onReturn() {
        if (isReturnEnabled()) {
            super.onReturn();
        }
    }

    /**
     * Inflated with the fragment's inflater without attaching it to the parent; returns null when
     * there is no banner.
     */
    @Override
    public EasyBannerContainer createBannerContainer(EasyRecyclerView parent) {
        if (hasBanner()) {
            return (EasyBannerContainer) inflater.inflate(R.layout.banner_container, parent, false).findViewById(R.id.banner_container);
        } else {
            return null;
        }
    }

    @NonNull
    protected Map<String, Object> createBannerExtras() {
        return Collections.emptyMap();
    }

    protected boolean shouldLoadDfpBanner() {
        return true;
    }

    /**
     * Returns no arguments for position 0; otherwise AdManager builds them with the extras and the
     * load flag.
     */
    @Override
    public EasyDfpBannerArgs getDfpBannerArgs() {
        return getBannerPosition() == 0 ? null : AdManager.buildBannerArgs(requireContext(), getBannerPosition(), R.string.position_top_banner, createBannerExtras(), shouldLoadDfpBanner());
    }

    /**
     * paging is restored in onCreateViewSpecific and the tag flag in onCreate, so a recreated list
     * asks for the page after the last one loaded and does not tag again.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_PAGING, paging);
        outState.putBoolean(KEY_TAGGED_FOR_FIRST_PAGE, firstPageTagged);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();
        inflater = LayoutInflater.from(requireContext());

        // actionCode is read before any request is built, since subclasses may use it in
        // getActionEvent.
        if (getArguments() != null) {
            actionCode = getArguments().getInt(ARG_JV_ACTION, -1);
        }

        if (savedInstanceState != null) {
            firstPageTagged = savedInstanceState.getBoolean(KEY_TAGGED_FOR_FIRST_PAGE);
        }

        setHasOptionsMenu(true);
    }

    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        super.onCreateViewSpecific(inflater, view, savedInstanceState);

        // The custom scroll check is installed only for a vertical list with swipe-to-refresh
        // enabled.
        if (getSwipeRefreshLayout() != null && hasSwipeToRefresh() && getRecyclerOrientation() == RecyclerView.VERTICAL) {
            getSwipeRefreshLayout().setOnChildScrollUpCallback((parent, child) -> canChildScrollUp(parent, child));
        }

        if (savedInstanceState != null) {
            // Restored after super, so paging is in place before the next page is requested.
            paging = savedInstanceState.getParcelable(KEY_PAGING);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Realm is closed only after the superclass teardown has run.
        realm.close();
    }

    @Override
    public void requestPage(boolean reset) {
        // A reset starts a new load sequence, so the next accepted content triggers page-view
        // tracking again.
        if (reset) {
            firstPageTagged = false;
        }

        final JVActionEvent actionEvent = getActionEvent();
        if (isPageable()) {
            // A first load or a reset asks for page 1; otherwise the page comes from the stored
            // paging, for example the page after 2 once page 2 has arrived.
            if (paging == null || reset) {
                actionEvent.setPage(1);
            } else {
                actionEvent.setPage(paging.getNextPage());
            }
            actionEvent.setPerPage(getPerPage());
        }

        // ETag use is turned on only for a reset that already shows filtered data and is not a
        // user swipe-refresh, so a swipe always forces a full fetch.
        if (reset && !IterUtil.isEmpty(filterData(getData())) && !isSwipeRefreshing()) {
            actionEvent.setUseETag(true);
        }
        // The result arrives asynchronously through onNewData, onEvent or onNoNewData; the first
        // page is asked for before onStart, so this fragment listens from now on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBus.getDefault().post(actionEvent);
    }

    @Override
    public boolean hasNextPage() {
        // Both the base condition and the server paging must allow another page; the result is
        // false before the first content arrives.
        return super.hasNextPage() && (paging != null && paging.hasNextPage());
    }

    @Override
    public void loadFirstPage(boolean reset) {
        // Scrolling stops and the list jumps to the top before the first page reloads.
        getRecyclerView().stopScroll();
        getRecyclerView().scrollToPosition(0);
        super.loadFirstPage(reset);
    }

    /**
     * An image id of 0 or a null text hides that view. The button text is set only when the button
     * is shown, and the button view is cast to TextView.
     */
    protected void bindEmptyView(View root, int imageResId, CharSequence text, CharSequence subText, boolean showButton, CharSequence buttonText, View.OnClickListener onClickListener) {
        ImageView imageView = root.findViewById(R.id.empty_image);
        if (imageResId == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageResId);
        }

        TextView textView = root.findViewById(R.id.empty_text);
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }

        TextView subTextView = root.findViewById(R.id.empty_sub_text);
        if (subText == null) {
            subTextView.setVisibility(View.GONE);
        } else {
            subTextView.setVisibility(View.VISIBLE);
            subTextView.setText(subText);
        }

        View button = root.findViewById(R.id.empty_button);
        if (showButton) {
            button.setVisibility(View.VISIBLE);
            ((TextView) button).setText(buttonText);
            button.setOnClickListener(onClickListener);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    protected View.OnClickListener createFilterListener(View emptyView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the host activity with FilterSettingsActivity's request code, so
                // the result goes to the activity's onActivityResult.
                requireActivity().startActivityForResult(new Intent(getContext(), FilterSettingsActivity.class), FilterSettingsActivity.requestCode);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        // requestPage may already have registered this fragment, so registering again is skipped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // After this, replies posted while the fragment is stopped are not received.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Ends loading without touching the data when the server reports nothing new for this list's
     * request; no thread mode is given, so EventBus calls it on the posting thread.
     */
    @Subscribe
    public final void onNoNewData(NoNewDataEvent event) {
        if (getActionEvent().equals(event.getActionEvent())) {
            onGlobalLoadFinished();
            setLoading(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(ErrorEvent event) {
        onError(event);
    }

    /**
     * EventBus matches on the raw Content type, so every list receives every Content event;
     * isExpectedContent filters out the rest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onNewData(Content<T> content) {
        if (isExpectedContent(content)) {
            onContentLoaded(content);
        }
    }

    /**
     * A failed swipe refresh only stops the spinner and keeps the current items; any other failure
     * switches the list into the error state.
     */
    protected void onError(ErrorEvent event) {
        if (ObjectUtil.equals(getActionEvent(), event.getActionEvent())) {
            if (isSwipeRefreshing()) {
                onGlobalLoadFinished();
                setLoading(false);
            } else {
                onError();
            }
        }
    }

    protected void onContentLoaded(Content<T> content) {
        if (content != null) {
            // paging is replaced before onPageLoaded runs, so hasNextPage already reflects the new
            // page.
            paging = content.getPaging();
            onPageLoaded(content.getData());
            if (!firstPageTagged) {
                firstPageTagged = true;
                trackPageView();
            }
        }
    }

    protected boolean isExpectedContent(Content<T> content) {
        // The reply must belong to this list's action event, and its data must be empty or contain
        // only instances of getDataClass; empty data always passes the type check.
        return ObjectUtil.equals(getActionEvent(), content.getActionEvent()) && (IterUtil.isEmpty(content.getData()) || Iterables.all(content.getData(), Predicates.instanceOf(getDataClass())));
    }

    @Override
    public void onNoBannerLoaded() {
        onBannerFailed();
    }

    @Override
    public void onBannerError(View banner, Throwable error) {
        onBannerFailed();
    }

    /**
     * Hook called when the banner has no fill or fails to load; it does nothing here.
     */
    protected void onBannerFailed() {
    }

    protected void closeBanner() {
        if (getBannerContainer() != null) {
            getBannerContainer().close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reportCurrentFragment();
    }

    protected void reportCurrentFragment() {
        // Records the concrete fragment class in Crashlytics each time the fragment resumes.
        FirebaseCrashlytics.getInstance().setCustomKey("Current fragment", getClass().getSimpleName());
    }

    @Override
    public void loadBanner() {
        // Banners are skipped entirely when PremiumManager reports that ads should not be shown.
        if (PremiumManager.getInstance(requireContext()).shouldShowAds()) {
            super.loadBanner();
        }
    }

    protected HashMap<String, String> createTagParams() {
        return new HashMap<>();
    }

    /**
     * Sends the tag event, then the GA and Batch screen views, then page-view tracking for
     * matching games. Exceptions from the GA and Batch part are only printed, so the game tracking
     * that follows still runs.
     */
    protected void trackPageView() {
        if (getTagScreen() != null) {
            TagEvent tagEvent = new TagEvent(getTagScreen());
            tagEvent.addParams(createTagParams());
            tagEvent.post();
        }

        try {
            if (getScreenName() != null) {
                GAScreenTag.GAScreenTagBuilder builder = TagManager.ga()
                        .screen(getScreenName())
                        .customDimens(getCustomDimens());
                SparseArray<Float> metrics = getCustomMetrics();
                // A null metrics array ends the loop at once.
                for (int i = 0; metrics != null && i < metrics.size(); i++) {
                    builder.metrics(metrics.keyAt(i), metrics.valueAt(i));
                }
                builder.tag();
                BatchTracker.INSTANCE.trackPageVisit(getScreenName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WarnerTagManager warnerTagManager = WarnerTagManager.getInstance(getContext());
        // Tracking for games needs a screen and a game, and it runs only when the manager
        // recognises the game.
        if (getWarnerScreen() != null && getGame() != null && warnerTagManager.isWarnerGame(getGame())) {
            warnerTagManager.trackPageView(getWarnerScreen(), getGame(), getGame(), getAdPosition());
        }
    }

    // The list can scroll up unless the first non-empty child is the first visible item and sits at the top
    private boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        // Stays -1 when no child is visible with a non-zero height, which makes the method return
        // false so the pull can start.
        int firstVisibleItem = -1;
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();

        if (layoutManager != null) {
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View view = layoutManager.getChildAt(i);
                if (view != null && view.getVisibility() == View.VISIBLE && view.getHeight() > 0) {
                    firstVisibleItem = i;
                    break;
                }
            }

            // The list can still scroll up when the first visible adapter position is past the
            // first non-empty child, or when child 0 is partly above the top. For example, with
            // child 0 visible at position 0 and top 0, both checks fail and the refresh gesture is
            // allowed; with position 3 visible, the first check is true.
            return firstVisibleItem >= 0 && (layoutManager.findFirstVisibleItemPosition() > firstVisibleItem || layoutManager.getChildAt(0).getTop() < 0);
        } else {
            return false;
        }
    }
}
