/*
 * Base class for home page lists that keeps the list in step with the user's login state and
 * premium status. The last seen values are kept in fields, saved in the instance state and
 * restored from it. They are compared with fresh values when activity results arrive, on resume
 * and when EventBus events come in. A change can reload the first page, load or close the banner,
 * or clear inserted ad data. When offline, not premium and empty, the error view turns into a
 * premium prompt. Search animates the toolbar icons away first, and they slide back on resume.
 * DataLoadedEvent is posted after each page.
 */
package com.quabezo.ui.fragment.homepage.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewUtils;

import events.UserChangedEvent;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.PremiumModalActivity;
import com.quabezo.ui.activity.PremiumSettingsActivity;
import com.quabezo.ui.activity.SearchActivity;
import com.quabezo.ui.activity.SettingsActivity;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.quabezo.util.premium.PremiumManager;
import com.quabezo.util.premium.PremiumStatus;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import deeplink.Navigator;

import session.SessionManager;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Abstraction of a {@link JVBeanRecyclerFragment} for use in the home page.
 */
public abstract class HomeListFragment<T extends JVBean> extends JVBeanRecyclerFragment<T> {

    /**
     * Premium diff indices 0, 1 and 2. If a diff shares any of these bits, applyPremiumChanges
     * reloads the first page. The set is static and shared by all instances, and is filled only in
     * the static block below.
     */
    protected static final BitSet RELOAD_CHANGES = new BitSet();

    static {
        RELOAD_CHANGES.set(0);
        RELOAD_CHANGES.set(1);
        RELOAD_CHANGES.set(2);
    }

	/**
	 * Last applied premium status. It is set in onCreate from the manager or from saved state, and
	 * replaced only in refreshPremiumStatus when the diff is non-empty.
	 */
	public PremiumStatus premiumStatus;
	protected PremiumManager premiumManager;
	/**
	 * Last seen login state, compared against the session to detect a change.
	 */
	protected boolean loggedIn;
	/**
	 * Activity toolbar, looked up in onViewCreated. It is null before that, which is why
	 * restoreToolbarItems checks it.
	 */
	protected Toolbar toolbar;

    /**
	 * Use this method instead of overriding {@link #onCreateOptionsMenu(Menu, MenuInflater)}.
	 *
	 * @return True if this fragment has its own options menu. False to reuse the one of its activity.
	 */
	protected boolean supportsOptionsMenu() {
		return true;
	}

	@Override
	public int getRecyclerOrientation() {
		return RecyclerView.VERTICAL;
	}

	@Override
	protected void onFilterSettingsResult(int type, @SuppressWarnings("unused") Bundle data) {
		// After a login modal, the list reacts only if the session's login state differs from the
		// stored one.
		if (type == Navigator.ModalType.LOGIN.getRequestCode()) {
			final boolean isLoggedIn = SessionManager.getInstance().getSession().isLoggedIn();
			if (loggedIn != isLoggedIn) {
				// onLoginStateChanged checks the session again, stores the new value and reloads.
				// The assignment after it writes the same value.
				onLoginStateChanged();
				loggedIn = isLoggedIn;
			}
		} else if (type == SettingsActivity.SETTINGS_REQUEST_CODE || type == PremiumModalActivity.REQUEST_CODE || type == PremiumSettingsActivity.REQUEST_CODE) {
			// Settings and both premium screens can change the premium status, so it is compared
			// again.
			refreshPremiumStatus();
		} else {
			// Any other request code goes to the parent.
			super.onFilterSettingsResult(type, data);
		}
	}

	/**
	 * Reloads the first page if the logged in state changed.
	 */
	protected void onLoginStateChanged() {
		final boolean isLoggedIn = SessionManager.getInstance().getSession().isLoggedIn();
		if (loggedIn != isLoggedIn) {
			loggedIn = isLoggedIn;
			loadFirstPage(true);
		}
	}

	/**
	 * Clears all the fetched inserted ads data.
	 */
	protected void clearInserts() {
		// Each insert collection may be null, so each is checked on its own before clearing.
		if (getInserts() != null) {
			getInserts().clear();
		}
		if (getInsertPositionModesSparse() != null) {
			getInsertPositionModesSparse().clear();
		}
		if (getInsertsLoading() != null) {
			getInsertsLoading().clear();
		}
		if (getInsertsNeedReload() != null) {
			getInsertsNeedReload().clear();
		}
	}

	/**
	 * Refresh premium status.<br>
	 * Will apply changes if the status has changed, else it will not change anything.
	 */
	protected void refreshPremiumStatus() {
		// Needs premiumStatus to be set, which onCreate does, since diff is called on it.
		final PremiumStatus newStatus = PremiumManager.getInstance(getContext()).getStatus();
		final BitSet diff = premiumStatus.diff(newStatus);
		// An empty diff means the status is unchanged, so nothing is reloaded or toggled.
		if (!diff.isEmpty()) {
			// Stored before applying because applyPremiumChanges reads premiumStatus.isTrial() and
			// must see the new status.
			premiumStatus = newStatus;
			applyPremiumChanges(diff);
		}
	}

	/**
	 * Apply premium changes after a change in premium status (user got premium/lost premium).
	 *
	 * @param diff A set of the changes detected accross status. You can test if some changes occured at a specific index with {@link BitSet#get(int)}.
	 */
	protected void applyPremiumChanges(BitSet diff) {
		// Ads changes
		if (diff.get(1)) {
			// In trial the banner is loaded. Otherwise it is closed and the inserted ad data is
			// cleared.
			if (premiumStatus.isTrial()) {
				loadBanner();
			} else {
				closeBanner();
				clearInserts();
			}
		}

		// For example, a diff with only bit 1 both toggles the banner and reloads, because 1 is in
		// RELOAD_CHANGES. A diff with only bit 3 does neither.
		if (diff.intersects(RELOAD_CHANGES)) {
			loadFirstPage(true);
		}
	}

	/**
	 * Tells whether or not the premium CTA should be displayed.
	 *
	 * @return True if the premium CTA should be displayed.
	 */
	protected boolean shouldShowPremiumPrompt() {
		// Example: offline, not premium and 0 real items shows the prompt. With any real item, or
		// while online, the parent's error content is used.
		return premiumManager.isOffline() && !premiumManager.isPremium() && getRecyclerViewContainer() != null
				&& getRecyclerViewContainer().getRealDataSize() == 0;
	}

	@Override
	protected int getErrorTextRes() {
		// The same check drives the text, image and subtext, so all three switch together.
		if (shouldShowPremiumPrompt()) {
			return R.string.not_premium_title_home;
		} else {
			return super.getErrorTextRes();
		}
	}

	@Override
	protected int getErrorImageRes() {
		if (shouldShowPremiumPrompt()) {
			return R.drawable.cloud;
		} else {
			return super.getErrorImageRes();
		}
	}

	@Override
    protected CharSequence getErrorSubText() {
        if (shouldShowPremiumPrompt()) {
            final String raw = getString(R.string.not_premium_subtext_home);
            final String fragment = getString(R.string.not_premium_subtext_important);
            final SpannableString value = new SpannableString(raw);
            // raw must contain fragment. Otherwise indexOf returns -1 and setSpan rejects the
            // negative start.
            final int start = raw.indexOf(fragment);
            // Only the matched fragment is drawn in the accent colour. INCLUSIVE_EXCLUSIVE lets
            // text inserted at the start take the colour, but not text at the end.
            value.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), start, start + fragment.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return value;
        } else {
            return super.getErrorSubText();
        }
    }

	/**
	 * Animates the separate toolbar icons and opens the {@link SearchActivity}.
	 */
	@SuppressLint("RestrictedApi")
	private void animateOutAndSearch() {
		// Every toolbar view slides up 300 px over 200 ms. restoreToolbarItems brings them back
		// later.
		final List<View> views = ViewUtils.getToolbarViews(toolbar);
		for (int i = 0; i < views.size(); i++) {
			final ViewPropertyAnimator propertyAnimator = views.get(i).animate()
					.setDuration(200)
					.translationY(-300);
			// Only the second-to-last view's animation gets the listener, so search launches and
			// is tagged once, when that view finishes.
			if (i == views.size() - 2) {
				propertyAnimator.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						SearchActivity.launch(getActivity());
						// View.animate() reuses one animator per view, so the listener is removed
						// to stop later animations of that view from launching search again.
						propertyAnimator.setListener(null);
						TagManager.ga().event(Category.UX, "Search").label("Clic_Search").tag();
					}
				});
			}
		}
	}

	/**
	 * Restores the separate toolbar icons after they were hidden for animation purposes.
	 */
	private void restoreToolbarItems() {
		if (toolbar != null) {
			for (View v : ViewUtils.getToolbarViews(toolbar)) {
				// Only views that were moved are animated back, over 150 ms after a 50 ms delay.
				if (v.getTranslationY() != 0) {
					v.animate()
							.setDuration(150)
							.setStartDelay(50)
							.setInterpolator(new DecelerateInterpolator())
							.translationY(0);
				}
			}
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached for shouldShowPremiumPrompt.
		premiumManager = PremiumManager.getInstance(getContext());

		// On first creation the current values are read. On re-creation the saved values are
		// restored, so a change made while away is still seen as a difference on resume.
		if (savedInstanceState == null) {
			loggedIn = SessionManager.getInstance().getSession().isLoggedIn();
			premiumStatus = PremiumManager.getInstance(getContext()).getStatus();
		} else {
			loggedIn = savedInstanceState.getBoolean("loggedIn");
			premiumStatus = savedInstanceState.getParcelable("premiumStatus");
		}

		// Has its own menu only when supported and not hosted in MainActivity.
		setHasOptionsMenu(supportsOptionsMenu() && !(getActivity() instanceof MainActivity));
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The toolbar belongs to the activity, not to this fragment's view.
		toolbar = getActivity().findViewById(R.id.toolbar);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("loggedIn", loggedIn);
		outState.putParcelable("premiumStatus", premiumStatus);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		if (supportsOptionsMenu()) {
			inflater.inflate(R.menu.home_menu, menu);
		} else {
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search) {
			animateOutAndSearch();
			new TagEvent("home", "clic", "search").post();
		}

		// Super still receives every item, including search.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Slides back icons moved by the search animation, then compares the premium status, which
		// may have changed while away.
		restoreToolbarItems();
		refreshPremiumStatus();
	}

	/**
	 * Sticky, so the last posted UserChangedEvent is delivered as soon as the fragment registers.
	 */
	@Subscribe(sticky = true)
	final public void onUserChanged(@NonNull UserChangedEvent event) {
		onLoginStateChanged();
	}

	@Subscribe
	final public void onPremiumStateChanged(PremiumManager.Placeholder placeholder) {
		refreshPremiumStatus();
	}

	@Override
	public void onPageLoaded(List<? extends T> page) {
		// The page is copied into a new ArrayList before being passed to super.
		super.onPageLoaded(new ArrayList<T>(page));
		// Posted only after super has handled the page.
		EventBus.getDefault().post(new DataLoadedEvent());
	}

	/**
	 * Marker event with no fields, posted after each loaded page.
	 */
	public static class DataLoadedEvent {}
}
