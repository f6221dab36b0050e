/*
 * Shows one Parcelable bean as a scrollable page of blocks, each of which renders part of it.
 * onCreateView has the subclass fill the blocks list through setupBlocks and addBlock, adds each
 * block's view to the container, and then either restores the saved state or posts the request
 * that buildActionEvent builds on the EventBus. The answer returns through onNewData or
 * onEvent(ErrorEvent). showBean then reveals the scroll view and hands the bean to the blocks
 * through onReadProgress, and if this page is the selected one it also tracks the read, loads ads
 * and sets the title. Lifecycle calls are forwarded to every block, while banner and premium
 * events adjust parallax and ads as they arrive.
 */
package com.quabezo.ui.fragment.block;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.metrics.Trace;
import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.events.ad.AppEventEvent;
import com.quabezo.models.events.ad.BannerLoadEvent;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.PremiumModalActivity;
import com.quabezo.ui.fragment.AbstractFragment;
import com.quabezo.ui.fragment.common.PagerFragment;
import com.quabezo.ui.widget.ObservableScrollView;
import com.quabezo.ui.widget.ParallaxScrollView;
import com.quabezo.util.premium.PremiumManager;
import com.quabezo.util.premium.PremiumStatus;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.screen.GAScreenTag;
import com.gardenor.core.ads.scrollup.EasyNativeScrollUpAd;
import com.gardenor.core.ads.views.EasyBannerContainer;
import com.gardenor.util.activity.ActivityUtil;
import com.gardenor.util.primitives.ObjectUtil;
import com.gardenor.util.screen.ScreenUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import adevents.BannerFailedEvent;
import adevents.BannerShownEvent;

import ads.AdManager;

import base.BaseActivity;

import blocks.Block;
import blocks.ColorBlock;
import blocks.SpacingBlock;
import app.block.TitleBlock;

import deeplink.Navigator;

import events.ActivityResultEvent;
import events.BackgroundStateEvent;

import tracing.GameTabs;
import tracing.TraceUtil;

import app.support.BatchTracker;

import app.util.ResourceUtils;

public abstract class AbstractBlockFragment<T extends Parcelable> extends AbstractFragment implements PagerFragment.OnPageSelectedListener {
    /**
     * Keys for onSaveInstanceState, read back in the restore branch of onCreateView.
     */
    protected static final String BUNDLE_DATA = "data";
    protected static final String BUNDLE_ERROR = "error";
    protected static final String BUNDLE_CURRENT_FRAGMENT = "currentFragment";
    protected static final String BUNDLE_IS_LOADING = "isLoading";
    private static final String BUNDLE_BEAN_LOADED = "beanLoaded";
    private static final String BUNDLE_PREMIUM_STATUS = "premiumStatus";
    protected View fragmentView;
    protected ViewGroup container;
    protected View progressView;
    protected FrameLayout outerContainer;
    protected EasyBannerContainer bannerContainer;
    /**
     * Null until it arrives from the "bean" argument, the saved state or onNewData; while it is
     * null, onCreateView shows the progress view instead of the scroll view.
     */
    protected T bean;
    /**
     * Rebuilt in onCreateView and filled by setupBlocks; list order is on-screen order, which the
     * parallax count, the divider logic and the neighbour checks in onReadProgress all rely on.
     */
    protected List<Block<? super T>> blocks;
    protected boolean error;
    /**
     * Defaults to true from the "defaultPage" argument and is later driven by onSelectionChanged;
     * it gates read tracking, banner loading, the title update and the Crashlytics key.
     */
    protected boolean currentFragment;
    /**
     * Set by postActionEvent and cleared by showBean or by an ErrorEvent that matches this page;
     * while it is true, onResume and onSelectionChanged skip tracking and ads.
     */
    protected boolean loading;
    /**
     * Set by showBean and saved with the state, so that getDisplayMode returns 3 instead of 1.
     */
    protected boolean beanLoaded;
    /**
     * Snapshot compared with the manager's status when the premium modal returns, to find what
     * changed.
     */
    protected PremiumStatus premiumStatus;
    protected EasyNativeScrollUpAd scrollUpAd;

    /**
     * onCreateView sets this to false when the layout's scroll view is not a ParallaxScrollView;
     * later code uses it to choose between parallaxScrollView and observableScrollView.
     */
    protected boolean parallaxEnabled = true;
    protected ParallaxScrollView parallaxScrollView;
    protected ObservableScrollView observableScrollView;
    protected View contentView;
    /**
     * Lets the first onResume skip the banner reload, because the initial load comes from showBean
     * or from the restore path.
     */
    protected boolean firstResume = true;
    /**
     * Read from the "jvAction" argument, and -1 when that argument is absent.
     */
    protected int jvAction;

    /**
     * Called once per view creation with an empty list; implementations add their blocks through
     * addBlock in display order.
     */
    abstract protected void setupBlocks();

    abstract protected void onError(ErrorEvent event);

    abstract protected Screen getScreen();

    /**
     * isOwnError matches errors by equality with a fresh call, so two calls for the same page must
     * return equal events.
     */
    abstract public JVActionEvent buildActionEvent();

    abstract protected String getPageName();

    protected void restoreData() {}

    /**
     * Added to the index of the last visible parallax block when updateParallaxViewCount sets the
     * number of parallaxed views.
     */
    protected int getParallaxOffset() {
        return 1;
    }

    /**
     * With no parallaxed view, parallax is switched back on; otherwise the check is posted to the
     * view so it runs after layout, when its position and height are known.
     */
    protected void refreshParallaxState() {
        float screenHeight = ScreenUtil.getScreenHeight(requireContext());
        final View view = parallaxScrollView.getLastParallaxedView();
        if (view == null) {
            parallaxScrollView.setDisableParallax(false);
        } else {
            view.post(() -> updateParallaxDisabled(view, screenHeight));
        }
    }

    /**
     * Measures the bottom of the view from the top of the activity content. For example, a content
     * top at 200, a view top at 1400 and a height of 600 give 1800, which disables parallax on a
     * screen 1700 high.
     */
    private void updateParallaxDisabled(View view, float screenHeight) {
        if (contentView != null) {
            final int[] contentLocation = new int[2];
            contentView.getLocationOnScreen(contentLocation);
            final int contentTop = contentLocation[1];
            view.getLocationOnScreen(contentLocation);

            final float position = contentLocation[1] - contentTop + (float) view.getHeight();
            parallaxScrollView.setDisableParallax(position > screenHeight);
        }
    }

    /**
     * Every scroll lets each block recompute whether it is on screen; the scroll offsets are not
     * needed.
     */
    private void onScrollChanged(ScrollView view, int x, int y) {
        if (blocks != null) {
            for (final Block<? super T> block : blocks) {
                block.updateOnScreenState();
            }
        }
    }

    /**
     * Passed to GameTabs.NEWS.stopTrace from showBean; it attaches session and device attributes
     * to the trace and returns Unit to fit the Kotlin function type.
     */
    private Unit stopNewsTrace(Trace trace) {
        TraceUtil.addSessionAttributes(getContext(), trace);
        TraceUtil.addDeviceAttributes(getContext(), trace);
        return Unit.INSTANCE;
    }

    /**
     * Same attributes as stopNewsTrace, used for the GAME tab trace.
     */
    private Unit stopGameTrace(Trace trace) {
        TraceUtil.addSessionAttributes(getContext(), trace);
        TraceUtil.addDeviceAttributes(getContext(), trace);
        return Unit.INSTANCE;
    }

    /**
     * The count a block reports is ignored; the total is recomputed from all blocks.
     */
    private void onParallaxBlockChanged(int nbParallaxViews) {
        updateParallaxViewCount();
    }

    /**
     * Only a JVBean bean supplies a title; for any other bean the action bar keeps its current
     * title.
     */
    private void updateActionBarTitle() {
        if (((BaseActivity) getActivity()).getSupportActionBar() != null) {
            if (bean instanceof JVBean) {
                final String title = ((JVBean) bean).getTitle();
                ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
            }
        }
    }

    /**
     * Counts every view up to the last visible parallax block, including non-parallax blocks
     * before it. For example, with visible parallax blocks at index 0 and 2 and an offset of 1,
     * the count is 1 + 2 + 1 = 4; with none visible it is 0.
     */
    private void updateParallaxViewCount() {
        int nbParallaxViews = 0;
        int nbStartedParallaxViews = -1;
        for (int i = 0; i < blocks.size(); i++) {
            final Block<? super T> block = blocks.get(i);
            if (block.isParallax() && block.getVisibility() == View.VISIBLE) {
                nbStartedParallaxViews = i;
            }
        }
        if (nbStartedParallaxViews >= 0) {
            nbParallaxViews = getParallaxOffset() + nbStartedParallaxViews + 1;
        }
        parallaxScrollView.setNbParallaxViews(nbParallaxViews);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jvAction = getArguments().getInt("jvAction", -1);
            bean = getArguments().getParcelable("bean");
            currentFragment = getArguments().getBoolean("defaultPage", true);
        }
        if (getArguments() != null) {
            currentFragment = getArguments().getBoolean("defaultPage", true);
        }
        if (savedInstanceState == null) {
            premiumStatus = PremiumManager.getInstance(requireContext()).getStatus();
        } else {
            premiumStatus = (PremiumStatus) savedInstanceState.getParcelable(BUNDLE_PREMIUM_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity's content root, which updateParallaxDisabled uses as the reference for
        // positions.
        contentView = requireActivity().findViewById(android.R.id.content);
        fragmentView = inflater.inflate(getLayoutId(), container, false);
        bannerContainer = fragmentView.findViewById(R.id.banner_container);

        // The class of the layout's scroll view decides whether the page uses parallax.
        if (fragmentView.findViewById(R.id.scrollview) instanceof ParallaxScrollView) {
            parallaxScrollView = (ParallaxScrollView) fragmentView.findViewById(R.id.scrollview);
            this.container = parallaxScrollView.findViewById(R.id.container);
            // The scroll view and the progress view have opposite visibility until showBean runs.
            parallaxScrollView.setVisibility(bean == null ? View.GONE : View.VISIBLE);
        } else {
            parallaxEnabled = false;
            observableScrollView = fragmentView.findViewById(R.id.scrollview);
            this.container = observableScrollView.findViewById(R.id.container);
            observableScrollView.setVisibility(bean == null ? View.GONE : View.VISIBLE);
        }
        outerContainer = fragmentView.findViewById(R.id.outer_container);
        progressView = fragmentView.findViewById(R.id.progress_bar_fs);
        progressView.setVisibility(bean == null ? View.VISIBLE : View.GONE);

        blocks = new ArrayList<>();
        setupBlocks();
        // Each block is configured before createView so its view is built with animation, listener
        // and tracking name in place; the index i gives the block its position.
        for (int i = 0; i < blocks.size(); i++) {
            final Block<? super T> block = blocks.get(i);
            block.setAnimateOnShow(shouldAnimate());
            if (parallaxEnabled) {
                block.setOnParallaxChangedListener(this::onParallaxBlockChanged);
            }
            block.setTrackingName(getPageName());
            final View v = block.createView(getActivity(), this.container, i);
            this.container.addView(v);
        }
        if (this.parallaxEnabled) {
            this.parallaxScrollView.setParallax(ResourceUtils.getFloatResource(requireContext(), R.dimen.parallax_factor));
            // Starts at zero and rises only when a block reports a parallax change.
            this.parallaxScrollView.setNbParallaxViews(0);
            this.parallaxScrollView.setOnScrollListener(createScrollListener());
        } else {
            observableScrollView.setOnScrollListener(createScrollListener());
        }
        if (savedInstanceState == null) {
            // A bean passed as an argument is shown at once in mode 1, because beanLoaded is still
            // false, and the full data is still requested.
            if (bean != null) {
                restoreSelectedMachine();
                onReadProgress(getDisplayMode());
            }
            postActionEvent();
        } else {
            // The saved bean replaces the argument one, and restoreData runs right after so
            // subclasses can rebuild on it.
            this.bean = savedInstanceState.getParcelable(BUNDLE_DATA);
            this.restoreData();
            this.error = savedInstanceState.getBoolean(BUNDLE_ERROR);
            this.currentFragment = savedInstanceState.getBoolean(BUNDLE_CURRENT_FRAGMENT);
            this.loading = savedInstanceState.getBoolean(BUNDLE_IS_LOADING);
            this.beanLoaded = savedInstanceState.getBoolean(BUNDLE_BEAN_LOADED);

            // display mode 3: the bean was fully loaded before the state was saved
            if (this.bean != null && getDisplayMode() == 3) {
                progressView.setVisibility(View.GONE);
                if (parallaxEnabled) {
                    parallaxScrollView.setVisibility(View.VISIBLE);
                } else {
                    observableScrollView.setVisibility(View.VISIBLE);
                }
                for (final Block<? super T> block : this.blocks) {
                    block.onRestore();
                }
                onReadProgress(getDisplayMode());
                loadBanner();
            } else {
                // Partial data is shown again in mode 1 and requested afresh, since the earlier
                // answer never reached showBean.
                if (this.bean != null) {
                    onReadProgress(getDisplayMode());
                }
                postActionEvent();
            }
        }
        return fragmentView;
    }

    protected boolean shouldAnimate() {
        return true;
    }

    protected boolean hasBanner() {
        return false;
    }

    @Subscribe
    public final void onActivityResult(@NonNull ActivityResultEvent activityResultEvent) {
        if (activityResultEvent.getResultCode() == Activity.RESULT_OK) {
            onFragmentResult(activityResultEvent.getRequestCode(), activityResultEvent.getData());
        }
    }

    protected int getTrackingSuffix() {
        return 0;
    }

    protected String getTrackingName() {
        // For example, a class named ArticleFragment with suffix 0 gives "ArticleFragment0";
        // banner events are matched to this page by comparing their ad key with this name.
        return getClass().getSimpleName() + getTrackingSuffix();
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> getTargetingMap() {
        // Beans that are not JVBean give an empty map.
        if (bean instanceof JVBean) {
            return ((JVBean) bean).getTargetingMap();
        } else {
            return Collections.emptyMap();
        }
    }

    protected int getDisplayMode() {
        return beanLoaded ? 3 : 1;
    }

    protected void onFragmentResult(int requestCode, Bundle data) {
        // Only returns from the premium modal are handled. The diff is taken before the stored
        // status is replaced, and nothing is notified when the two statuses are equal.
        if (requestCode == PremiumModalActivity.REQUEST_CODE) {
            final PremiumStatus newStatus = PremiumManager.getInstance(requireContext()).getStatus();
            if (!ObjectUtil.equals(newStatus, premiumStatus)) {
                final BitSet diffs = premiumStatus.diff(newStatus);
                premiumStatus = newStatus;
                notifyStatusChanged(diffs);
            }
        }
    }

    protected void notifyStatusChanged(BitSet diffs) {
        // When bit 1 of the diff is set, a trial status reloads the banner and any other status
        // closes the banner container.
        if (diffs.get(1)) {
            if (premiumStatus.isTrial()) {
                loadBanner();
            } else {
                bannerContainer.close();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onAppEvent(AppEventEvent.Banner event) {
        // Ad events for other pages are ignored. A deep link is followed only when it parses and
        // ActivityUtil.isExploitable accepts the activity.
        if (TextUtils.equals(getTrackingName(), event.getEvent().getAdKey())) {
            final Uri uri = AdManager.parseDeeplink(event.getName(), event.getInfo());
            if (uri != null && ActivityUtil.isExploitable(getActivity())) {
                Navigator.handleUri(getActivity(), uri, true, getPageName());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onBannerLoaded(BannerShownEvent event) {
        // A banner that has shown changes the layout height, so the parallax cut-off is measured
        // again.
        if (TextUtils.equals(getTrackingName(), event.getAdEvent().getAdKey())) {
            refreshParallax();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onBannerHidden(BannerFailedEvent event) {
        // When a banner fails, the parallax factor is set back to its resource value.
        if (TextUtils.equals(getTrackingName(), event.getAdEvent().getAdKey())) {
            adjustParallax();
        }
    }

    protected void updateCrashlyticsKey() {
        // Only the selected page writes its class name, so the key names the fragment the user
        // sees.
        if (currentFragment) {
            FirebaseCrashlytics.getInstance().setCustomKey("Current fragment", getClass().getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            // On later resumes the banner is reloaded only for a selected page whose data is not
            // still loading.
            if (!loading && currentFragment) {
                loadBanner();
            }
        }
        for (final Block<? super T> block : blocks) {
            block.onResume();
        }
        updateCrashlyticsKey();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_DATA, bean);
        outState.putBoolean(BUNDLE_ERROR, error);
        outState.putBoolean(BUNDLE_CURRENT_FRAGMENT, currentFragment);
        outState.putBoolean(BUNDLE_IS_LOADING, loading);
        outState.putBoolean(BUNDLE_BEAN_LOADED, beanLoaded);
        outState.putParcelable(BUNDLE_PREMIUM_STATUS, premiumStatus);
    }

    @Override
    public void onStart() {
        super.onStart();
        // postActionEvent may have registered already, and registering twice throws in EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (blocks != null) {
            for (final Block<? super T> block : blocks) {
                block.onStart();
            }
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (blocks != null) {
            for (final Block<? super T> block : blocks) {
                block.onStop();
            }
        }
        // The scroll-up ad does not outlive a stop; loadBanner creates a fresh load later.
        if (scrollUpAd != null) {
            releaseScrollUpAd();
        }
        super.onStop();
    }

    protected void adjustParallax() {
        if (this.parallaxEnabled) {
            this.parallaxScrollView.setParallax(ResourceUtils.getFloatResource(getActivity(), R.dimen.parallax_factor));
        }
    }

    protected void refreshParallax() {
        if (this.parallaxEnabled) {
            this.refreshParallaxState();
        }
    }

    @Override
    public void onPause() {
        for (final Block<? super T> block : blocks) {
            block.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blocks != null) {
            for (Block<? super T> block : blocks) {
                block.onDestroy();
            }
        }
        if (bannerContainer != null) {
            bannerContainer.onDestroy();
        }
    }

    /**
     * Asks for the bean again, as the page now stands (the machine picked, the user logged in or out).
     */
    public void refreshOfflineState() {
        postActionEvent();
    }

    public void postActionEvent() {
        // Set before the post so that an answer delivered synchronously can clear it.
        loading = true;
        // The request may go out from onCreateView, before onStart: the answer must find this
        // fragment listening.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBus.getDefault().post(buildActionEvent());
    }

    protected boolean isOwnError(ErrorEvent event) {
        // Matches an error to this page by equality of its action event with a newly built one.
        return ObjectUtil.equals(
                event.getActionEvent(),
                buildActionEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(ErrorEvent event) {
        // loading is cleared only after onError, so the subclass handler still sees it as true.
        if (isOwnError(event)) {
            error = true;
            onError(event);
            loading = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onNewData(T bean) {
        if (isSameBean(bean)) {
            showBean(bean);
        }
    }

    @Subscribe
    public final void onBackgroundStateChanged(BackgroundStateEvent event) {
        // Sending the app to the background while this page is selected counts as a read.
        if (event.state == BackgroundStateEvent.State.WENT && currentFragment) {
            trackReadEvent();
        }
    }

    protected boolean isSameBean(Object bean) {
        return true;
    }

    protected SparseArray<Float> getMetrics() {
        return null;
    }

    protected SparseArray<String> getCustomDimens() {
        return null;
    }

    protected HashMap<String, String> buildTrackingMap() {
        return null;
    }

    protected void restoreSelectedMachine() {

    }

    /**
     * The order matters: the view is revealed and the bean and beanLoaded are set before
     * onReadProgress, so the blocks get mode 3. Tracking, banner and title happen only for the
     * selected page, and the tab trace is stopped by the concrete subclass type.
     */
    protected synchronized void showBean(T bean) {
        progressView.setVisibility(View.GONE);
        if (parallaxEnabled) {
            parallaxScrollView.setVisibility(View.VISIBLE);
        } else {
            observableScrollView.setVisibility(View.VISIBLE);
        }

        this.error = false;
        this.bean = bean;
        this.beanLoaded = true;
        onReadProgress(getDisplayMode());
        if (currentFragment) {
            trackReadEvent();
            loadBanner();
            updateActionBarTitle();
        }
        loading = false;
        if (this instanceof FicheNewsFragment) {
            GameTabs.NEWS.stopTrace(this::stopNewsTrace);
        } else if (this instanceof FicheGameFragment) {
            GameTabs.GAME.stopTrace(this::stopGameTrace);
        }
    }

    @Subscribe
    public final void updateDivider(UpdateDividerEvent event) {
        updateDividers();
    }

    protected void trackReadEvent() {
        // Both tag events are always posted; the analytics screen tag and the page visit need a
        // non-null page name.
        new TagEvent(getScreen()).addParams(buildTrackingMap()).post();
        new TagEvent("content", "read_only", "").post();
        if (getPageName() != null) {
            GAScreenTag.GAScreenTagBuilder builder = TagManager.ga()
                    .screen(getPageName())
                    .customDimens(getCustomDimens());
            SparseArray<Float> metrics = getMetrics();
            // A null metrics array skips the loop, so the screen tag is sent without metrics.
            for (int i = 0; metrics != null && i < metrics.size(); i++) {
                builder.metrics(metrics.keyAt(i), metrics.valueAt(i));
            }
            builder.tag();

            BatchTracker.INSTANCE.trackPageVisit(getPageName());
        }
    }

    protected void onReadProgress(int displayMode) {
        // In mode 3 every block gets the bean; in other modes only blocks whose isLargeMode
        // accepts the mode. Each title or spacing block is then told the visibility of the block
        // after it, after setItem may have changed it, and a spacing block before a ColorBlock
        // takes that block's background colour.
        if (this.bean != null) {
            Block lastBlock = null;
            for (int i = 0; i < blocks.size(); i++) {
                final Block<? super T> currentBlock = blocks.get(i);
                if (displayMode == 3 || currentBlock.isLargeMode(displayMode)) {
                    currentBlock.setMode(displayMode);
                    currentBlock.setItem(bean);
                    currentBlock.setSelected(currentFragment);
                }
                if (lastBlock instanceof TitleBlock || lastBlock instanceof SpacingBlock) {
                    lastBlock.setNextBlockVisibility(currentBlock.getVisibility());
                }
                if (currentBlock instanceof ColorBlock) {
                    if (lastBlock instanceof SpacingBlock) {
                        ((SpacingBlock) lastBlock).setNextBackgroundColor(((ColorBlock) currentBlock).getBackgroundColor());
                    }
                }
                lastBlock = currentBlock;
            }
            updateDividers();
        }
    }

    protected void updateDividers() {
        Block lastShownBlock = null;
        // Scans from the end to find the last visible block, and hides only that block's divider;
        // dividers of earlier blocks are not reset here.
        for (int i = blocks.size() - 1; i >= 0; i--) {
            final Block block = blocks.get(i);
            if (block.getVisibility() == View.VISIBLE) {
                lastShownBlock = block;
                break;
            }
        }
        if (lastShownBlock != null) {
            final View divView = lastShownBlock.getView().findViewById(R.id.block_divider);
            if (divView != null) {
                divView.setVisibility(View.GONE);
            }
        }
    }

    protected void addBlock(Block<? super T> block) {
        blocks.add(block);
    }

    protected int getLayoutId() {
        return R.layout.fragment_block;
    }

    protected int getBannerResId() {
        return 0;
    }

    protected void loadBanner() {
        // Nothing loads when the premium manager says ads should not show. The banner request is
        // keyed by the tracking name, so the banner events above can find this page; after it, any
        // scroll-up ad is released and every block loads its own ads.
        if (PremiumManager.getInstance(requireContext()).shouldShowAds()) {
            if (hasBanner() && bannerContainer != null) {
                final BannerLoadEvent event = new BannerLoadEvent(bannerContainer, getBannerResId(), R.string.position_top_banner, getTrackingName(), getTargetingMap(), true);
                if (bean instanceof JVBean) {
                    event.setContentUrl(((JVBean) bean).getLinkUrl());
                }
                EventBus.getDefault().post(event);
            }
            if (scrollUpAd != null) {
                releaseScrollUpAd();
            }

            for (final Block<? super T> block : blocks) {
                block.loadAds();
            }
        }
    }

    /**
     * The caller must check that scrollUpAd is non-null; the field is cleared so later checks skip
     * it.
     */
    protected void releaseScrollUpAd() {
        scrollUpAd.setEnabled(false);
        scrollUpAd.destroy();
        scrollUpAd = null;
    }

    @NonNull
    protected ObservableScrollView.OnScrollListener createScrollListener() {
        return this::onScrollChanged;
    }

    public void setParallaxEnabled(final boolean parallaxEnabled) {
        this.parallaxEnabled = parallaxEnabled;
    }

    @Override
    public void onSelectionChanged(boolean selected) {
        // Selecting the page tracks it and loads ads only once its data is no longer loading; the
        // blocks and the Crashlytics key follow the new state either way.
        currentFragment = selected;
        updateCrashlyticsKey();
        if (selected && !loading) {
            trackReadEvent();
            loadBanner();
        }
        if (blocks != null) {
            for (final Block<? super T> block : blocks) {
                block.setSelected(selected);
            }
        }
        if (selected) {
            updateActionBarTitle();
        }
    }

    /**
     * Empty marker event; posting it makes every subscribed block page recompute its dividers.
     */
    public static class UpdateDividerEvent {

    }
}
