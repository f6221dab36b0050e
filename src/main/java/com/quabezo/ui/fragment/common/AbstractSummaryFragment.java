/*
 * Loads a summary for one pager page through EventBus, filters it and shows either its child block
 * fragments or an empty or error view. onCreateView binds the views, collects the block fragments,
 * registers on the bus, and then either calls reload() to post a JVActionEvent or restores a saved
 * summary. Summary and ErrorEvent answers are accepted only when their action event equals one
 * freshly built by createActionEvent. The loading, inError and currentFragment flags decide when
 * the screen is tracked, when the banner loads and which empty-state texts appear.
 * Sponsored-content events can add a pinned item to the high-tech news block and reveal a
 * sponsored tab.
 */
package com.quabezo.ui.fragment.common;

import events.ActivityResultEvent;
import events.BackgroundStateEvent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.models.api.ads.Sponso;
import com.quabezo.models.api.ads.SponsoWrapperWrapper;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.common.Summary;
import com.quabezo.models.api.user.UserProfile;
import com.quabezo.models.events.ad.BannerLoadEvent;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.activity.FilterSettingsActivity;
import com.quabezo.ui.activity.PremiumModalActivity;
import com.quabezo.ui.activity.SettingsActivity;
import com.quabezo.ui.fragment.block.summary.AbstractSummaryBlockFragment;
import com.quabezo.ui.fragment.homepage.list.NewsHighTechSection;
import com.quabezo.util.premium.PremiumStatus;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.screen.GAScreenTag;
import com.gardenor.core.ads.views.EasyBannerContainer;
import com.gardenor.core.progress.EasyLoadingFragment;
import com.gardenor.util.activity.ActivityUtil;
import com.gardenor.util.primitives.ObjectUtil;

import app.util.PreferencesManager;

import app.support.BatchTracker;
import app.support.FrenchDateUtils;

import deeplink.Navigator;

import java.util.BitSet;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.ThreadMode;

import session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class AbstractSummaryFragment extends EasyLoadingFragment
    implements PagerFragment.OnPageSelectedListener, View.OnClickListener {
  protected static final String[] categoryKeys = {"categories"};

  /**
   * Picks error texts over empty texts in updateEmptyViews; set by onError, cleared by onResponse
   * and kept across state saves.
   */
  protected boolean inError;
  /**
   * True from reload() until onResponse or onError; while it is set, onSelectionChanged leaves
   * tracking and the banner to showSummary.
   */
  protected boolean loading;
  protected Summary summary;
  /**
   * Makes onResume skip the banner on the first resume, so the banner is only reloaded when the
   * fragment resumes again.
   */
  protected boolean firstResume = true;
  /**
   * Whether this page is the selected one; it comes from the defaultPage argument (true when
   * absent) or saved state, and onSelectionChanged updates it.
   */
  protected boolean currentFragment;
  /**
   * Keyed by the container id taken from getBlockFragmentIds.
   */
  protected SparseArray<AbstractSummaryBlockFragment<?>> blockFragments;

  protected PremiumManager premiumManager;
  /**
   * Snapshot that is compared with the manager's current status after the settings or premium
   * screens return.
   */
  protected PremiumStatus premiumStatus;

  protected View contentView;
  protected EasyBannerContainer bannerContainer;

  protected View progressBarView;
  protected View emptyView;
  protected NestedScrollView scrollView;
  protected SwipeRefreshLayout swipeRefreshLayout;

  /** Sponso Tab */
  private Sponso sponso;

  /**
   * Needs sponso to be set; onSponso calls it only after assigning the tab.
   */
  private void trackSponsoTab() {
    TagManager.ga().screen("SponsoTab" + "_" + sponso.mNativeAdId).tag();
  }

  protected String getLogName() {
    return getClass().getSimpleName();
  }

  /**
   * Passed to the JVActionEvent builder, so it decides which request this page posts and which
   * answers match.
   */
  protected abstract int getActionType();

  public Summary getSummary() {
    return summary;
  }

  @LayoutRes
  protected abstract int getLayoutId();

  /**
   * Ids of the child fragment containers; null gives no blocks.
   */
  protected abstract int[] getBlockFragmentIds();

  protected int getErrorImageRes() {
    return isPremiumPromo() ? R.drawable.cloud : R.drawable.vues_vides_server_error;
  }

  protected int getErrorSubTextRes() {
    return R.string.default_error_subtext;
  }

  /**
   * In the promo case, builds the message and colours the first occurrence of the important
   * substring with the accent colour.
   */
  protected CharSequence getEmptySubText() {
    if (isPremiumPromo()) {
      String message = getString(R.string.not_premium_subtext_home);
      String boldMessage = getString(R.string.not_premium_subtext_important);
      SpannableString spannableString = new SpannableString(message);
      int index = message.indexOf(boldMessage);
      spannableString.setSpan(
          new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)),
          index,
          index + boldMessage.length(),
          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      return spannableString;
    }
    // Otherwise uses the error subtext, fetched with getText so the resource keeps any styling.
    return getText(getErrorSubTextRes());
  }

  protected int getErrorTitleRes() {
    return isPremiumPromo() ? R.string.not_premium_title_home : R.string.default_error_text;
  }

  protected int getEmptyImageRes() {
    return R.drawable.vues_vides_empty_content;
  }

  protected int getEmptySubTextRes() {
    return R.string.default_empty_subtext;
  }

  protected int getEmptyTextRes() {
    return R.string.default_empty_text;
  }

  protected int getEmptyButtonRes() {
    return R.string.default_empty_button;
  }

  protected boolean shouldShowEmptyButton() {
    return false;
  }

  protected boolean shouldTintProgressBar() {
    return false;
  }

  public abstract String getGaScreenName();

  /**
   * Null means no custom metrics; trackScreen handles that case.
   */
  protected SparseArray<Float> getCustomMetrics() {
    return null;
  }

  protected int getBannerPosition() {
    return 0;
  }

  protected SparseArray<String> getCustomDimens() {
    return null;
  }

  protected boolean hasBanner() {
    return false;
  }

  @Subscribe
  public final void onBackgroundStateChanged(BackgroundStateEvent event) {
    // On a WENT state, only the selected page sends its screen view again.
    if (event.state == BackgroundStateEvent.State.WENT && currentFragment) {
      trackScreen();
    }
  }

  @SuppressWarnings("unchecked")
  protected SparseArray<AbstractSummaryBlockFragment<?>> collectBlockFragments(Bundle savedState) {
    int[] blocks = getBlockFragmentIds();
    SparseArray<AbstractSummaryBlockFragment<?>> result = new SparseArray<>();
    if (blocks != null) {
      for (final int id : blocks) {
        final AbstractSummaryBlockFragment blockFragment =
            (AbstractSummaryBlockFragment) getChildFragmentManager().findFragmentById(id);

        if (blockFragment != null) {
          result.put(id, blockFragment);
        }
      }
    }
    return result;
  }

  /**
   * Only the selected page writes the key, so it names the page shown last.
   */
  protected void updateCrashlyticsKey() {
    if (currentFragment) {
      FirebaseCrashlytics.getInstance()
          .setCustomKey("Current fragment", getClass().getSimpleName());
    }
  }

  /**
   * A new event is built on every call, and matching relies on equals. If the exclusion setting
   * changes while a request is pending, its answer stops matching.
   */
  protected JVActionEvent createActionEvent() {
    return new JVActionEvent.Builder(getActionType()).excludedMachines(getExcludedMachines2()).build();
  }

  /**
   * Returns null when the EXCLUSION_FILTER preference is off, and the builder then receives null.
   */
  protected String getExcludedMachines2() {
    String formattedExcludedMachines = null;
    if (PreferencesManager.getInstance(getContext())
        .getBoolean("EXCLUSION_FILTER", false)) {
      formattedExcludedMachines =
          SessionManager.getInstance().getSession().getApiFormattedExcludedMachines(requireContext());
    }
    return formattedExcludedMachines;
  }

  /**
   * loading is set before the post. If the swipe spinner already shows, the full loading UI is not
   * started as well.
   */
  protected void reload() {
    loading = true;

    if (!isSwipeRefreshing()) {
      startLoading(true);
    }
    EventBus.getDefault().post(createActionEvent());
  }

  /**
   * Filters with getSummaryFilter. A null summary, or one left empty after filtering, clears the
   * field first so isPremiumPromo sees no summary while the empty views are filled.
   */
  protected void showSummary(final Summary summary) {
    Summary filteredSummary = (summary == null) ? null : Summary.filterValues(summary, getSummaryFilter());

    if ((filteredSummary == null) || filteredSummary.isEmpty()) {
      this.summary = null;
      showEmptyState();
      return;
    }

    this.summary = filteredSummary;

    contentView.setVisibility(View.VISIBLE);
    if (emptyView != null) {
      emptyView.setVisibility(View.GONE);
    }

    // Asks every collected block to request its first page.
    for (int i = 0; i < blockFragments.size(); i++) {
      AbstractSummaryBlockFragment<?> fragment = blockFragments.valueAt(i);
      fragment.requestFirstPage();
    }

    // Tracking and the banner are only for the selected page.
    if (currentFragment) {
      trackScreen();
      loadBanner();
    }
  }

  /**
   * emptyView is optional, but contentView must exist.
   */
  protected void showEmptyState() {
    if (emptyView != null) {
      emptyView.setVisibility(View.VISIBLE);
    }
    contentView.setVisibility(View.GONE);

    updateEmptyViews();
  }

  /**
   * For example, offline, not premium and no summary gives true, and the cloud image plus the
   * promo title and subtext are then shown.
   */
  protected boolean isPremiumPromo() {
    return premiumManager.isOffline()
        && !premiumManager.isPremium()
        && (summary == null || summary.isEmpty());
  }

  protected void showEmpty() {
    showEmptyState();
  }

  protected boolean matchesSummary(Summary summary) {
    return ObjectUtil.equals(summary.getActionEvent(), createActionEvent());
  }

  protected boolean matchesError(ErrorEvent event) {
    return ObjectUtil.equals(event.getActionEvent(), createActionEvent());
  }

  /**
   * A null screen name skips both the GA tag and the Batch page visit. The metrics loop also
   * allows a null map.
   */
  protected void trackScreen() {
    if (getGaScreenName() != null) {
      GAScreenTag.GAScreenTagBuilder builder = TagManager.ga()
          .screen(getGaScreenName())
          .customDimens(getCustomDimens());
      SparseArray<Float> metrics = getCustomMetrics();
      for (int i = 0; metrics != null && i < metrics.size(); i++) {
        builder.metrics(metrics.keyAt(i), metrics.valueAt(i));
      }
      builder.tag();
      BatchTracker.INSTANCE.trackPageVisit(getGaScreenName());
    }
  }

  /**
   * If a load is still running, showSummary does the tracking and banner once the answer arrives,
   * since it checks currentFragment.
   */
  @Override
  public void onSelectionChanged(boolean selected) {
    currentFragment = selected;

    updateCrashlyticsKey();

    if (selected && !loading) {
      trackScreen();
      loadBanner();
    }
  }

  @Override
  public View getProgressBar() {
    return progressBarView;
  }

  /**
   * A missing swipe layout counts as not refreshing.
   */
  public boolean isSwipeRefreshing() {
    return swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
  }

  /**
   * Posts a load request only when ads should show, the subclass has a banner and the layout has a
   * container.
   */
  protected void loadBanner() {
    if (PremiumManager.getInstance(getContext()).shouldShowAds() && hasBanner()) {
      if (bannerContainer != null) {
        EventBus.getDefault().post(
            new BannerLoadEvent(
                bannerContainer,
                getBannerPosition(),
                R.string.position_top_banner,
                getLogName(),
                Collections.emptyMap(),
                true));
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The filter settings screen is opened from the empty-state button; an OK result loads the
    // page again.
    if (requestCode == FilterSettingsActivity.requestCode && resultCode == Activity.RESULT_OK) {
      reload();
    }
  }

  @Override
  public void onClick(View view) {
    // Only the sponsored tab's clickable view has this fragment as its listener. The GA event is
    // sent even when the activity cannot be used for navigation.
    if (sponso != null) {
      try {
        Uri uri = Uri.parse(sponso.url);
        if (uri != null) {
          if (ActivityUtil.isExploitable(getActivity())) {
            Navigator.handleUri(getActivity(), uri, true, getGaScreenName());
          }
        }
        TagManager.ga()
            .event(Category.UX, "Onglet")
            .label("SponsoTab" + "_" + sponso.mNativeAdId)
            .tag();
      } catch (Exception e) {
      }
    }
  }

  @Subscribe
  public final void onActivityResult(ActivityResultEvent event) {
    // Reacts only to OK results from the settings or premium modal screens.
    if (event.getResultCode() == Activity.RESULT_OK
        && (event.getRequestCode() == SettingsActivity.SETTINGS_REQUEST_CODE
            || event.getRequestCode() == PremiumModalActivity.REQUEST_CODE)) {
      PremiumStatus status = premiumManager.getStatus();
      BitSet statusDiff = premiumStatus.diff(status);
      // When bit 1 of the diff is set, a trial status loads the banner and any other status closes
      // it.
      if (!statusDiff.isEmpty()) {
        premiumStatus = status;
        if (statusDiff.get(1)) {
          if (premiumStatus.isTrial()) {
            loadBanner();
          } else if (bannerContainer != null) {
            bannerContainer.close();
          }
        }
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    premiumManager = PremiumManager.getInstance(getContext());

    // A fresh creation reads defaultPage (default true) and takes the current premium status; a
    // restore uses the values written in onSaveInstanceState.
    if (savedInstanceState == null) {
      currentFragment = getArguments() == null || getArguments().getBoolean("defaultPage", true);
      premiumStatus = premiumManager.getStatus();
    } else {
      currentFragment = savedInstanceState.getBoolean("currentFragment");
      premiumStatus = savedInstanceState.getParcelable("premiumStatus");
    }
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    final View view = inflater.inflate(getLayoutId(), container, false);

    // root_content is used without null checks elsewhere; the swipe layout, progress bar, empty
    // view and banner container may be absent.
    contentView = view.findViewById(R.id.root_content);
    swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
    scrollView = view.findViewById(R.id.scrollview);
    progressBarView = view.findViewById(R.id.progress_bar);
    // Tinting applies only when the view really is a ProgressBar.
    if (shouldTintProgressBar() && progressBarView instanceof ProgressBar) {
      ((ProgressBar) progressBarView)
          .setIndeterminateTintList(
              ContextCompat.getColorStateList(inflater.getContext(), R.color.jv_tech_darker));
    }

    emptyView = view.findViewById(R.id.empty_view);
    bannerContainer = view.findViewById(R.id.banner_container);

    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setOnRefreshListener(
          new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              reload();
            }
          });
    }

    // Collected after inflation so the child fragments declared by id can be found.
    blockFragments = collectBlockFragments(savedInstanceState);

    // Registered before the request goes out: the block fragments are created before onStart, and
    // a fast answer would otherwise be posted while nothing listens.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    // A restored summary is filtered again with the current preferences by showSummary and shown
    // without a new request; if none was saved, the page reloads.
    if (savedInstanceState == null) {
      reload();
    } else {
      summary = savedInstanceState.getParcelable("bean");
      loading = savedInstanceState.getBoolean("loading");
      inError = savedInstanceState.getBoolean("inError");

      if (summary == null) {
        reload();
      } else {
        showSummary(summary);
        stopLoading(false);
      }
    }

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Releases the banner container.
    if (bannerContainer != null) {
      bannerContainer.onDestroy();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onError(ErrorEvent event) {
    // Ignores errors for other requests.
    if (!matchesError(event)) {
      return;
    }
    // During a pull-to-refresh, only the spinner stops and the content already shown stays.
    if (isSwipeRefreshing()) {
      swipeRefreshLayout.setRefreshing(false);
    } else {
      inError = true;
      showEmpty();
      stopLoading(true);
    }
    loading = false;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onResponse(Summary summary) {
    if (!matchesSummary(summary)) {
      return;
    }

    // inError is cleared before showSummary so an empty result shows the empty texts, not the
    // error texts.
    inError = false;
    showSummary(summary);

    // Stops whichever indicator reload() started.
    if (isSwipeRefreshing()) {
      swipeRefreshLayout.setRefreshing(false);
    } else {
      stopLoading(true);
    }

    loading = false;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onSponso(SponsoWrapperWrapper sponsoWrapperWrapper) {

    try {

      // Both sponsored items are used only when the current time is strictly between their parsed
      // start and end dates. Any exception in this method is caught and printed.
      if (sponsoWrapperWrapper != null && sponsoWrapperWrapper.currentActiveNativeAds != null) {

        if (sponsoWrapperWrapper.currentActiveNativeAds.NativeAdPinnedPublicationJvtech != null) {

          Sponso sponsoPindPublication =
              sponsoWrapperWrapper.currentActiveNativeAds.NativeAdPinnedPublicationJvtech;
          Date sponsoDateStart = FrenchDateUtils.ISO_TIMESTAMP_FORMAT.parse(sponsoPindPublication.dateStart);
          Date sponsoDateEnd = FrenchDateUtils.ISO_TIMESTAMP_FORMAT.parse(sponsoPindPublication.dateEnd);
          Date now = new Date();
          if (now.after(sponsoDateStart) && now.before(sponsoDateEnd)) {

            // Only the block in the news_high_tech_vertical_fragment container gets the pinned
            // item, cast to NewsHighTechSection.
            for (int i = 0 ; i < blockFragments.size() ; i++) {
              if ( blockFragments.valueAt(i).getId() == R.id.news_high_tech_vertical_fragment ) {
                ((NewsHighTechSection)blockFragments.valueAt(i)).insertSponso(sponsoPindPublication);
              }
            }
          }
        }

        if (sponsoWrapperWrapper.currentActiveNativeAds.NativeAdSponsoTabJvtech != null) {

          Sponso sponsoTab = sponsoWrapperWrapper.currentActiveNativeAds.NativeAdSponsoTabJvtech;
          Date sponsoDateStart = FrenchDateUtils.ISO_TIMESTAMP_FORMAT.parse(sponsoTab.dateStart);
          Date sponsoDateEnd = FrenchDateUtils.ISO_TIMESTAMP_FORMAT.parse(sponsoTab.dateEnd);
          Date now = new Date();
          if (now.after(sponsoDateStart) && now.before(sponsoDateEnd)) {
            sponso = sponsoTab;
            // The tab is looked up inside contentView and shown with WRAP_CONTENT height so it
            // sizes to its text.
            ViewGroup rootView = (ViewGroup) contentView.findViewById(R.id.sponso);
            if (rootView != null) {
              rootView.setVisibility(View.VISIBLE);
              ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
              layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
              rootView.setLayoutParams(layoutParams);
              TextView text = (TextView) rootView.findViewById(R.id.text);
              text.setText(sponso.title);
              // Clicks go to onClick, which opens sponso.url.
              rootView.findViewById(R.id.clickable_view).setOnClickListener(this);
              trackSponsoTab();
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // The first resume loads no banner; showSummary or onSelectionChanged load it.
    if (firstResume) {
      firstResume = false;
    } else {
      loadBanner();
    }
    updateCrashlyticsKey();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The keys must match those read in onCreate and onCreateView.
    outState.putParcelable("bean", summary);
    outState.putBoolean("loading", loading);
    outState.putBoolean("inError", inError);
    outState.putBoolean("currentFragment", currentFragment);
    outState.putParcelable("premiumStatus", premiumStatus);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration is bound to onStart/onStop, so responses posted while the fragment is stopped
    // are not received here (onCreateView registers first for the first request).
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onStop() {
    // Pairs with the registration in onStart.
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  /**
   * Builds a filter from three tests: the bean is not null, it passes canShowWhenFiltered if the
   * exclusion preference is on, and editor content passes only when sponsored content may be
   * shown.
   */
  protected Predicate<? super JVBean> getSummaryFilter() {
    @SuppressWarnings("unchecked")
    Predicate<JVBean> notNullPredicate = Predicates.notNull();
    final boolean shouldShowExclusionFilter =
        PreferencesManager.getInstance(getContext())
            .getBoolean("EXCLUSION_FILTER", false);
    return Predicates.<JVBean>and(
        shouldShowExclusionFilter
            ? Predicates.and(notNullPredicate, UserProfile.canShowWhenFiltered(requireContext()))
            : notNullPredicate,
        new Predicate<JVBean>() {
          @Override
          public boolean apply(JVBean value) {
            // For example, a JVContentBean with isEditor true is rejected when shouldShowSponsored
            // is false, while a bean that is not a JVContentBean always passes this test.
            return !(value instanceof JVContentBean)
                || !((JVContentBean) value).isEditor()
                || premiumManager.shouldShowSponsored();
          }
        });
  }

  /**
   * For the image, title and subtitle, each part is shown only if the resource for the current
   * mode is non-zero. Each condition reduces to: inError ? errorRes != 0 : emptyRes != 0.
   */
  protected void updateEmptyViews() {
    final ImageView emptyImageView = emptyView.findViewById(R.id.empty_image);
    if ((inError || getEmptyImageRes() != 0) && (!inError || getErrorImageRes() != 0)) {
      if (inError) {
        emptyImageView.setVisibility(View.VISIBLE);
        emptyImageView.setImageResource(getErrorImageRes());
      } else {
        emptyImageView.setVisibility(View.VISIBLE);
        emptyImageView.setImageResource(getEmptyImageRes());
      }
    } else {
      emptyImageView.setVisibility(View.GONE);
    }

    final TextView emptyTextText = emptyView.findViewById(R.id.empty_text);
    if ((inError || getEmptyTextRes() != 0) && (!inError || getErrorTitleRes() != 0)) {
      if (inError) {
        emptyTextText.setVisibility(View.VISIBLE);
        emptyTextText.setText(getErrorTitleRes());
      } else {
        emptyTextText.setVisibility(View.VISIBLE);
        emptyTextText.setText(getEmptyTextRes());
      }
    } else {
      emptyTextText.setVisibility(View.GONE);
    }

    final TextView emptySubTextText = emptyView.findViewById(R.id.empty_sub_text);
    // In error mode, the subtitle comes from getEmptySubText, which is the promo message or the
    // error subtext, rather than from getEmptySubTextRes.
    if ((inError || getEmptySubTextRes() != 0) && (!inError || getEmptySubText() != null)) {
      if (inError) {
        emptySubTextText.setVisibility(View.VISIBLE);
        emptySubTextText.setText(getEmptySubText());
      } else {
        emptySubTextText.setVisibility(View.VISIBLE);
        emptySubTextText.setText(getEmptySubTextRes());
      }
    } else {
      emptySubTextText.setVisibility(View.GONE);
    }

    final View emptyButton = emptyView.findViewById(R.id.empty_button);
    // The button appears only in empty mode. It opens the filter settings screen, and an OK result
    // there triggers reload through onActivityResult.
    if (!inError && shouldShowEmptyButton()) {
      emptyButton.setVisibility(View.VISIBLE);
      ((TextView) emptyButton).setText(getEmptyButtonRes());
      emptyButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              startActivityForResult(
                  new Intent(getContext(), FilterSettingsActivity.class),
                  FilterSettingsActivity.requestCode);
            }
          });
    } else {
      emptyButton.setVisibility(View.GONE);
    }
  }

  /**
   * Only the content is hidden while loading; the empty view keeps its visibility.
   */
  @Override
  @NonNull
  public View[] viewsToHideDuringLoading() {
    return new View[] {contentView};
  }
}
