package com.gardenor.slideshow.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gardenor.slideshow.R;
import com.gardenor.slideshow.adapters.SlideShowFragmentPagerAdapter;
import com.gardenor.slideshow.animations.DepthPageTransformer;
import com.gardenor.slideshow.errors.EmptyDatasetError;
import com.gardenor.slideshow.interfaces.SlideshowFragmentInterface;
import com.gardenor.slideshow.listeners.SlideShowPagingPageListener;
import com.gardenor.slideshow.views.SlideshowPager;

/**
 * Inner {@link Fragment} of the {@link SlideshowFragment} with the actual {@link ViewPager}.
 */
public class ViewPagerFragment extends Fragment {

    /**
     * Keeps 2 pages on each side of the current one alive.
     */
    public static final int PAGER_OFFSCREEN_PAGE_LIMIT = 2;
    private SlideshowPager mViewPager;
    private SlideShowFragmentPagerAdapter mAdapter;

    public void enableInterPhoto(String interstitialTarget) {
        if (mAdapter != null) mAdapter.enableInterPhoto(interstitialTarget);
    }

    public Fragment getCurrentFragment() {
        // Null until onDataReady has created the adapter.
        return mAdapter != null ? mAdapter.getFragment(mViewPager.getCurrentItem()) : null;
    }

    public int getCurrentItem() {
        // Gives the pager position mapped by the adapter's getRealignedPosition, or 0 before the
        // adapter exists.
        return mAdapter != null ? mAdapter.getRealignedPosition(mViewPager.getCurrentItem()) : 0;
    }

    public SlideShowFragmentPagerAdapter.ItemType getItemType(int position) {
        // Requires onDataReady to have run, because mAdapter is used without a null check.
        return mAdapter.getItemType(position);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Remove the pageTransformer, it is set again on the next drag
        mViewPager.setPageTransformer(true, null);
        super.onConfigurationChanged(newConfig);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gardenor_slideshow_viewpager_fragment, container, false);
    }

    /**
     * The adapter acts as the init flag, so repeated calls do nothing. The parent must implement
     * both SlideshowFragmentInterface and ViewPager.OnPageChangeListener, since it is cast to
     * each.
     */
    public void onDataReady() {
        // Already initialized ... do nothing !
        if (mAdapter != null) return;

        final SlideshowFragmentInterface slideshowInterface =
                (SlideshowFragmentInterface) getParentFragment();
        // Init the adapter
        mAdapter = new SlideShowFragmentPagerAdapter(
                getChildFragmentManager(),
                slideshowInterface
        );
        // VIEWPAGER
        // Set adapter
        mViewPager.setAdapter(mAdapter);
        // Set the off-screen page limit
        mViewPager.setOffscreenPageLimit(PAGER_OFFSCREEN_PAGE_LIMIT);
        // Set the page change listener
        mViewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) getParentFragment());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Set the depth page transformer for manual scrolling
                    mViewPager.setPageTransformer(true, new DepthPageTransformer());
                }
            }
        });

        // Add the listener that will take care of the pagination operations.
        mViewPager.addOnPageChangeListener(new SlideShowPagingPageListener(slideshowInterface, mViewPager));

        // Go to the initial position
        final int newInitialPosition = mAdapter.getNewPosition(slideshowInterface.getInitialPosition());
        mViewPager.setCurrentItem(newInitialPosition);
        // A fresh pager already sits on page 0, so setCurrentItem(0) fires no onPageSelected; the
        // parent is told directly, unless the dataset is empty.
        if (slideshowInterface.getItemCount() == 0) {
            slideshowInterface.onError(new EmptyDatasetError());
        } else if (newInitialPosition == 0) {
            // If initial page position is 0 the first selected page will not be aware
            // of it so we have to notify it here.
            ((ViewPager.OnPageChangeListener) getParentFragment()).onPageSelected(newInitialPosition);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @UiThread
    public void onNewDataLoaded(int size) {
        if (mAdapter != null && mViewPager != null) {
            mAdapter.onNewDataLoaded(size);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (SlideshowPager) view.findViewById(R.id.wbd_slideshow_viewpager);
    }

    public void removeAllAds() {
        // Without a view nothing is posted; the posted work uses mAdapter without a null check.
        if (getView() == null) return;
        getView().post(new Runnable() {
            @Override
            public void run() {
                // Read before removing the ads, because removal shifts pager indexes; the saved
                // position is then restored without scrolling.
                final int currentRealPosition =
                        mAdapter.getRealignedPosition(mViewPager.getCurrentItem());
                mAdapter.removeAllAds();
                // Reset to current real position
                setCurrentItem(currentRealPosition, false);
            }
        });
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        // For a jump the transformer is removed so pages are not animated, then set again below.
        if (!smoothScroll) mViewPager.setPageTransformer(false, null);
        // Check the offset between actual position and new position and only notify datasetChanged if necessary.
        final int smoothScrollOffset = Math.abs(mViewPager.getCurrentItem() - mAdapter.getNewPosition(position));
        mViewPager.setCurrentItem(mAdapter.getNewPosition(position), smoothScroll);
        // Do notify the DatasetChanged after the page is set only when we set the page without smoothScroll
        if (!smoothScroll) {
            if (smoothScrollOffset <= mViewPager.getOffscreenPageLimit()) {
                mAdapter.notifyDataSetChanged();
            }
            mViewPager.setPageTransformer(true, new DepthPageTransformer());
        }
    }

}
