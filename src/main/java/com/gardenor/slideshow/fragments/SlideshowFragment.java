package com.gardenor.slideshow.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.gardenor.slideshow.R;
import com.gardenor.slideshow.adapters.SlideShowFragmentPagerAdapter;
import com.gardenor.slideshow.interfaces.SlideshowFragmentInterface;
import com.gardenor.slideshow.models.SlideshowEvent;
import com.gardenor.slideshow.models.SlideshowEventParams;
import com.gardenor.util.lifecycle.SingleLiveEvent;

import kotlin.Unit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Dedicated {@link Fragment} to display a Slideshow.
 * It is composed by a {@link ViewPagerFragment} and a {@link GridFragment}.
 */
@SuppressWarnings("CanBeFinal")
public abstract class SlideshowFragment extends Fragment implements ViewPager.OnPageChangeListener, SlideshowFragmentInterface {

    private static final int DEFAULT_FIRST_PREVIOUS_POSITION = -1;
    private static final String PAGER_FRAGMENT_TAG = "pager_fragment_tag";
    private static final String GRID_FRAGMENT_TAG = "grid_fragment_tag";
    private static final String PREROLL_FRAGMENT_TAG = "preroll_fragment_tag";
    /**
     * Static, so one click event is shared by every instance; each instance observes it in
     * onCreate with itself as lifecycle owner, and broadcastClick toggles the controls of each
     * one.
     */
    private static SingleLiveEvent<Unit> sClickEvent = new SingleLiveEvent<>();
    // Position handling
    private int previousPosition = DEFAULT_FIRST_PREVIOUS_POSITION;
    // Controls
    private ViewGroup mFooter;
    private ViewGroup mHeader;
    private boolean controlsWasDisplayed = false;
    private View mProgress;
    // Inter-photo
    private String currentInterstitialTarget;
    /**
     * Filled by a call to the abstract getStartingBehaviour() during construction, before subclass
     * field initializers run, so an override must not read its own instance fields.
     */
    private
    @StartingBehaviour
    int mLoadMethod = getStartingBehaviour();
    // Just to make sure it is only inited one time !
    private boolean isInitiated;
    private int fadeAnimationDuration;

    public SlideshowFragment() {
    }

    public static void broadcastClick() {
        sClickEvent.setValue(Unit.INSTANCE);
    }

    protected boolean areControlsVisible() {
        return mFooter.getVisibility() == View.VISIBLE;
    }

    protected void attachPagerFragment() {
        // Skipped when detached or when the host activity is finishing; commitAllowingStateLoss
        // lets this run even after state has been saved.
        if (isAdded() && (getActivity() == null || !getActivity().isFinishing())) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.gardenor_slideshow_container, new ViewPagerFragment(), PAGER_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    protected void attachPreRollFragment() {
        if (isAdded() && (getActivity() == null || !getActivity().isFinishing())) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.gardenor_slideshow_main_container, new PreRollFragment(), PREROLL_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public View getCurrentFooterView() {
        // Null while the view is not created or when no footer child has been added yet.
        return (mFooter == null || mFooter.getChildCount() == 0) ? null : mFooter.getChildAt(0);
    }

    @Nullable
    public Fragment getCurrentFragment() {
        return getPagerFragment() != null ?
                getPagerFragment().getCurrentFragment() :
                null;
    }

    @Override
    public View getCurrentHeaderView() {
        return (mHeader == null || mHeader.getChildCount() == 0) ? null : mHeader.getChildAt(0);
    }

    @Nullable
    public String getCurrentInterstitialTarget() {
        return currentInterstitialTarget;
    }

    protected int getCurrentSlideshowMode() {
        // 1 means pager mode (no grid shown) and 0 means grid mode, the same codes passed to
        // onSlideshowModeSwitched.
        return getGridFragment() == null ? Mode.PAGER : Mode.GRID;
    }

    @Nullable
    public GridFragment getGridFragment() {
        if (!isAdded()) return null;
        return (GridFragment) getChildFragmentManager().findFragmentByTag(GRID_FRAGMENT_TAG);
    }

    @Nullable
    public ViewPagerFragment getPagerFragment() {
        if (!isAdded()) return null;
        return (ViewPagerFragment) getChildFragmentManager().findFragmentByTag(PAGER_FRAGMENT_TAG);
    }

    /**
     * Only moves of exactly one page emit 9 (forward) or 10 (backward); a jump such as 3 to 7
     * emits nothing but is still recorded. The first call only records the position.
     */
    protected void handleSwipeDirectionEvent(int position) {
        // Swipe direction
        if (previousPosition != DEFAULT_FIRST_PREVIOUS_POSITION) {
            if (position - previousPosition == 1) {
                onEvent(new SlideshowEvent(SlideshowEvent.EventType.SWIPE_RIGHT));
            } else if (position - previousPosition == -1) {
                onEvent(new SlideshowEvent(SlideshowEvent.EventType.SWIPE_LEFT));
            }
        }
        previousPosition = position;
    }

    protected void hideControls() {
        hideControls(mHeader, mFooter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fadeAnimationDuration = getResources().getInteger(R.integer.gardenor_slideshow_fade_animation_duration);
        super.onCreate(savedInstanceState);
        // The observer is bound to this fragment's lifecycle, so it is dropped when the fragment
        // is destroyed.
        sClickEvent.observe(this, new Observer<Unit>() {
            @Override
            public void onChanged(Unit result) {
                switchControlsVisibility();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The maestro fragment is just composed of some basic layout with containers
        // and some loading progress bars etc.
        return inflater.inflate(R.layout.gardenor_slideshow_master_fragment, container, false);
    }

    /**
     * Must run after onViewCreated, since it uses mProgress and the header and footer containers.
     */
    public void onDataReady() {
        // Just to make sure it is only inited one time !
        if (isInitiated || !isAdded()) return;
        isInitiated = true;

        mProgress.setVisibility(View.GONE);

        // Update UI
        attachPagerFragment();
        attachPreRollFragment();

        // Runs the attach transactions now so getPagerFragment can find the pager by tag. The
        // pager's onDataReady is still posted to a later main-loop pass, because it needs the
        // pager's view from its onViewCreated.
        getChildFragmentManager().executePendingTransactions();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getPagerFragment() != null) getPagerFragment().onDataReady();
            }
        });
        onEvent(new SlideshowEvent(SlideshowEvent.EventType.SLIDESHOW_OPENING));
    }

    public void onGridItemClicked(int position) {
        // Remove the grid fragment
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .remove(getGridFragment())
                .commit();
        // Show carousel button
        showControls(mFooter);
        // Set the current position to the right one !
        if (getPagerFragment() != null) getPagerFragment().setCurrentItem(position, false);
        // Notify the current position
        onSlideshowModeSwitched(Mode.PAGER, position);
    }

    @Override
    @UiThread
    public void onNewPageLoaded(int size) {
        // An empty page is not forwarded to the children, but event 11 is still emitted.
        if (size > 0) {
            ViewPagerFragment pagerFragment = getPagerFragment();
            if (pagerFragment != null) pagerFragment.onNewDataLoaded(size);
            GridFragment gridFragment = getGridFragment();
            if (gridFragment != null) gridFragment.onNewDataLoaded(size);
        }
        onEvent(new SlideshowEvent(SlideshowEvent.EventType.CONTENT_LOADED));
    }

    /**
     * This is called when the ViewPager {@link ViewPager.OnPageChangeListener} has selected a new position
     * by swipe, we just check what type of item we are showing and act according to it !
     *
     * @param position The position given by the ViewPager
     */
    @Override
    public void onPageSelected(int position) {
        // Handle swipe direction
        handleSwipeDirectionEvent(position);
        // Item type handling
        final SlideShowFragmentPagerAdapter.ItemType itemType = getPagerFragment().getItemType(position);
        // Type 0 is a data item and type 1 an ad. On an ad, the visibility of the controls is
        // saved so that the next data item shows them again only if they were visible before.
        if (itemType.getType() == SlideShowFragmentPagerAdapter.ContentType.NORMAL) {
            // This is a data item!
            if (controlsWasDisplayed && !areControlsVisible())
                showControls();
            // Do update the footer/header even if the current shown controls are
            // same as the new showed controls, they might interact by setting a data/tag or so.
            updateFooterAndHeader(itemType.getPosition());
        } else if (itemType.getType() == SlideShowFragmentPagerAdapter.ContentType.AD) {
            // This is an ad !
            controlsWasDisplayed = areControlsVisible();
            // areControlsVisible checks only the footer, so the header follows the footer's state
            // here.
            if (controlsWasDisplayed)
                hideControls();
        }
        // Notify the page selection event !
        onEvent(new SlideshowEvent(
                SlideshowEvent.EventType.PAGE_SELECTED,
                new SlideshowEventParams(itemType.getType(), itemType.getPosition())
        ));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause counter for preroll
        Fragment preRollFragment = getChildFragmentManager().findFragmentByTag(PREROLL_FRAGMENT_TAG);
        // The instanceof check also rules out null.
        if (preRollFragment != null && preRollFragment instanceof PreRollFragment) {
            // Leaving the screen drops the preroll without animation; this still emits event 2 and
            // shows the controls.
            removePreRollFragment((PreRollFragment)preRollFragment, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFooter = (ViewGroup) view.findViewById(R.id.wbd_slideshow_footer);
        mHeader = (ViewGroup) view.findViewById(R.id.wbd_slideshow_header);
        mProgress = view.findViewById(R.id.wbd_slideshow_progress);

        // The controls start hidden; showControls later fades them in.
        mFooter.setVisibility(View.GONE);
        mHeader.setVisibility(View.GONE);

        // Init the ViewPager with a listener on view creation only if we haven't implemented a
        // custom starting behaviour !
        if (mLoadMethod == StartingBehaviour.IMMEDIATE) onDataReady();
    }

    protected void removeAllAds() {
        if (getPagerFragment() != null) getPagerFragment().removeAllAds();
    }

    protected void removePreRollFragment(PreRollFragment preRollFragment, boolean anim) {
        // If not attached, do nothing!
        if (!isAdded()) return;

        // Stop counter
        preRollFragment.stopCounter();
        // Remove the fragment
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (anim)
            transaction.setCustomAnimations(android.R.anim.slide_in_left, R.anim.slide_out_down);
        // State loss is allowed so this can be called from onPause.
        transaction.remove(preRollFragment).commitAllowingStateLoss();

        onEvent(new SlideshowEvent(SlideshowEvent.EventType.PREROLL_CLOSED));
        // Show controls.
        showControls();
    }

    protected void setCurrentInterstitialTarget(String interstitialTarget) {
        this.currentInterstitialTarget = interstitialTarget;
        if (getPagerFragment() != null) getPagerFragment().enableInterPhoto(interstitialTarget);
    }

    protected void showControls() {
        showControls(mHeader, mFooter);
    }

    protected void switchControlsVisibility() {
        if (areControlsVisible()) {
            hideControls();
        } else {
            showControls();
        }
    }

    protected boolean switchDisplayMode() {
        // The header height is read at the moment of switching and passed to the grid.
        if (getGridFragment() == null) {
            // Add the grid fragment !
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(R.id.gardenor_slideshow_container, GridFragment.getInstance(mHeader.getHeight()), GRID_FRAGMENT_TAG)
                    .commit();
            // Hide carousel button
            hideControls(mFooter);
            // Notify the mode change
            onSlideshowModeSwitched(Mode.GRID, 0);
            // Return true to say that we switched to grid
            return true;
        } else {
            // Remove the grid fragment !
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(getGridFragment())
                    .commit();
            // Show carousel button
            showControls(mFooter);
            // Notify the current position
            onSlideshowModeSwitched(Mode.PAGER, getPagerFragment() != null ? getPagerFragment().getCurrentItem() : 0);
            // Return false to say that we switched to slide
            return false;
        }
    }

    /**
     * The current child is passed to getFooterView and getHeaderView so it can be reused. A
     * container is rebuilt only when the returned view differs by equals, and a null result leaves
     * it empty.
     */
    public void updateFooterAndHeader(int position) {
        // Footer
        View currentFooterView = mFooter.getChildAt(0);
        View footerView = getFooterView(currentFooterView, position);
        if (currentFooterView == null || !currentFooterView.equals(footerView)) {
            mFooter.removeAllViews();
            if (footerView != null) mFooter.addView(footerView);
        }
        // Header
        View currentHeaderView = mHeader.getChildAt(0);
        View headerView = getHeaderView(currentHeaderView, position);
        if (currentHeaderView == null || !currentHeaderView.equals(headerView)) {
            mHeader.removeAllViews();
            if (headerView != null) mHeader.addView(headerView);
        }
    }

    /**
     * Visibility becomes GONE only when the fade ends, so areControlsVisible stays true while the
     * fade runs.
     */
    protected void hideControls(final View... views) {
        for (final View v : views) {
            Animation hideControls = new AlphaAnimation(1.0f, 0.0f);
            hideControls.setInterpolator(new FastOutLinearInInterpolator());
            hideControls.setDuration(fadeAnimationDuration);
            hideControls.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            v.startAnimation(hideControls);
        }
    }

    /**
     * Visibility is set at once, and the alpha animation fades the view in from 0.
     */
    protected void showControls(View... views) {
        for (View v : views) {
            Animation showControls = new AlphaAnimation(0.0f, 1.0f);
            showControls.setInterpolator(new FastOutLinearInInterpolator());
            showControls.setDuration(fadeAnimationDuration);
            v.setAnimation(showControls);
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean hasNextPage() {
        // This boolean is default set to false
        return false;
    }

    @Override
    public boolean isLoadingNextPage() {
        return false;
    }

    @Override
    public boolean isPageable() {
        // This boolean is default set to false
        return false;
    }

    @Override
    public void loadNextPage() {
        // Do nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing ! just implement if you need ...
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing ! just implement if you need ...
    }

    @Override
    public void recycleGridImageView(ImageView imageView) {
        // Do nothing ! just implement if you need ...
    }


    /**
     * Compile-time only; the values are plain ints stored in mLoadMethod.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StartingBehaviour {
        // Will init SlideshowFragment right after onViewCreated
        int IMMEDIATE = 0;
        // This SlideshowFragment need to be initialised manually with the onDataReady method
        int DELAYED = 1;
    }

}
