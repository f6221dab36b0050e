/*
 * Hosts one panel of an immersive ad as a two-page vertical ViewPager2. Page 0 is the panel's
 * looping video; page 1 is either a streamed video or a fragment built by a creator class whose
 * name comes from the arguments. newInstance packs the arguments, and both onCreateView and the
 * adapter read them back. A local broadcast receiver lives from onCreateView to onDestroyView and
 * turns the pager when a broadcast carries this panel's position. Each vertical page change, and
 * each horizontal change reported by the activity, is pushed to the child page fragments; vertical
 * changes also reach the activity while this panel is the one on screen.
 */
package com.gardenor.core.ads.immersive.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.gardenor.core.R;
import com.gardenor.core.ads.immersive.activities.EasyImmersiveActivity;
import com.gardenor.core.ads.immersive.model.BottomAsset;
import com.gardenor.core.ads.immersive.model.Panel;
import com.gardenor.core.ads.immersive.model.Skin;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveFragmentCreator;

/**
 * One panel of an immersive ad: a vertical pager with the panel's page on top (index 0) and its
 * child page below (index 1). "goToChild" / "goToParent" broadcasts for this panel's position move
 * between them.
 */
public class EasyVerticalPagerFragment extends Fragment {
    /**
     * Keys of the argument bundle filled by newInstance and read in onCreateView and
     * Adapter.createFragment.
     */
    private static final String AD_ID = "adId";
    private static final String SKIN = "skin";
    private static final String PANEL = "panel";
    private static final String HELPER_CLASS = "helperClass";
    /**
     * Pager indexes of the two pages; Adapter.getItemCount returns 2, so these are the only valid
     * items.
     */
    private static final int PARENT = 0;
    private static final int CHILD = 1;

    private ViewPager2 mViewPager;
    private Panel mPanel;

    /**
     * Only "goToChild" selects CHILD; the filter admits just the two actions, so every other
     * broadcast reaching here is "goToParent" and selects PARENT. A broadcast without a "position"
     * extra reads as -1.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mPanel is still null before onCreateView, and mViewPager is null once the view is
            // gone, so a broadcast then does nothing.
            if (mViewPager != null && mPanel != null && intent.getIntExtra("position", -1) == mPanel.getPosition()) {
                mViewPager.setCurrentItem("goToChild".equals(intent.getAction()) ? CHILD : PARENT, true);
            }
        }
    };

    /**
     * Everything goes into the argument Bundle rather than fields, so the values are still there
     * when the framework recreates the fragment.
     */
    public static EasyVerticalPagerFragment newInstance(int adId, Skin skin, Panel panel, String helperClass) {
        Bundle args = new Bundle();
        args.putInt(AD_ID, adId);
        args.putParcelable(SKIN, skin);
        args.putParcelable(PANEL, panel);
        args.putString(HELPER_CLASS, helperClass);
        EasyVerticalPagerFragment f = new EasyVerticalPagerFragment();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.easy_fragment_immersive_vertical_pager, container, false);
        // Must be set before the adapter is attached, because createFragment dereferences mPanel
        // for the child page.
        mPanel = requireArguments().getParcelable(PANEL);
        mViewPager = v.findViewById(R.id.easy_vertical_pager);
        mViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        mViewPager.setAdapter(new Adapter());
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onVerticalIndexChanged();
            }
        });

        // Registered once per view creation and paired with the unregister in onDestroyView, so a
        // recreated view never leaves two registrations.
        IntentFilter filter = new IntentFilter("goToChild");
        filter.addAction("goToParent");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mReceiver, filter);
        return v;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mReceiver);
        // After this, getCurrentVerticalPosition returns -1 and setPagingLocked does nothing until
        // a new view is created.
        mViewPager = null;
        super.onDestroyView();
    }

    public int getCurrentVerticalPosition() {
        return mViewPager == null ? -1 : mViewPager.getCurrentItem();
    }

    /**
     * Blocks only user swipes; setCurrentItem from the broadcast receiver still moves the pager.
     */
    public void setPagingLocked(boolean pagingLocked) {
        if (mViewPager != null) {
            mViewPager.setUserInputEnabled(!pagingLocked);
        }
    }

    /**
     * Called by the activity when the horizontal pager moved.
     */
    public void onHorizontalIndexChanged() {
        notifyPages();
    }

    /**
     * Example: the activity shows horizontal position 2, this panel's position is 2, and the pager
     * lands on page 1, so the activity gets onVerticalIndexChanged(true). Panels off screen only
     * notify their own pages.
     */
    private void onVerticalIndexChanged() {
        notifyPages();
        EasyImmersiveActivity activity = (EasyImmersiveActivity) getActivity();
        // Only the panel on screen drives the activity's buttons and horizontal lock.
        if (activity != null && mPanel != null && activity.getCurrentHorizontalPosition() == mPanel.getPosition()) {
            activity.onVerticalIndexChanged(getCurrentVerticalPosition() == CHILD);
        }
    }

    /**
     * Gives every EasyImmersivePageFragment both the horizontal and the vertical index, so each
     * page can tell for itself whether it is the one shown. FragmentStateAdapter keeps its pages
     * in this fragment's child fragment manager.
     */
    private void notifyPages() {
        EasyImmersiveActivity activity = (EasyImmersiveActivity) getActivity();
        // getChildFragmentManager needs the fragment to be attached, so a detached fragment
        // returns early.
        if (activity == null || !isAdded()) {
            return;
        }
        int horizontal = activity.getCurrentHorizontalPosition();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof EasyImmersivePageFragment) {
                ((EasyImmersivePageFragment) fragment).onIndexChanged(horizontal, getCurrentVerticalPosition());
            }
        }
    }

    /**
     * Passing this fragment to FragmentStateAdapter makes the pages its child fragments, which is
     * where notifyPages looks for them.
     */
    private class Adapter extends FragmentStateAdapter {

        Adapter() {
            super(EasyVerticalPagerFragment.this);
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Bundle args = requireArguments();
            int adId = args.getInt(AD_ID);
            Skin skin = args.getParcelable(SKIN);
            if (position == PARENT) {
                return EasyImmersiveVideoLoopFragment.newInstance(adId, skin, mPanel);
            }
            // A null bottom asset, or any type other than video, falls through to the app's
            // creator.
            BottomAsset bottomAsset = mPanel.getBottomAsset();
            if (bottomAsset != null && BottomAsset.TYPE_VIDEO.equals(bottomAsset.getType())) {
                return EasyImmersiveVideoFragment.newInstance(adId, mPanel.getPosition(), bottomAsset.getUrl());
            }
            try {
                // A new creator is made reflectively for each child page. Only reflective
                // failures, such as a class that is not found or cannot be instantiated, are
                // rethrown as IllegalStateException.
                EasyImmersiveFragmentCreator creator = (EasyImmersiveFragmentCreator) Class.forName(args.getString(HELPER_CLASS)).newInstance();
                return creator.createChildFragment(adId, skin, mPanel);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to create the immersive fragment creator", e);
            }
        }
    }
}
