/*
 * Shows a row of tabs over swipeable pages whose adapter the subclass supplies; the nested
 * PagerAdapter is a base for building one child fragment per title. The pager opens at the
 * "defaultPage" argument only on the first creation of the view. Tabs are linked after the adapter
 * and the starting page are set. Each later page change is passed to the child fragments that
 * implement OnPageSelectedListener.
 */
package com.quabezo.ui.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quabezo.R;
import com.quabezo.ui.fragment.AbstractFragment;

import app.util.ViewUtils;

/**
 * Tabs over a ViewPager. Arguments: "pageTitles", "menuItemId" (the menu entry the tabs belong
 * to) and "defaultPage", the tab shown first. Pages that implement OnPageSelectedListener are told
 * when they become, or stop being, the current one.
 */
public abstract class PagerFragment extends AbstractFragment {

    /**
     * Called on every page change after setup: true for the page now current, false for each other
     * child. The page shown first gets no call, because the listener is added after the initial
     * setCurrentItem.
     */
    public interface OnPageSelectedListener {
        void onSelectionChanged(boolean selected);
    }

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected int menuItemId;

    /**
     * Called in onViewCreated after viewPager is bound, so an implementation can pass it as the
     * adapter's container.
     */
    protected abstract androidx.viewpager.widget.PagerAdapter createPagerAdapter();

    /**
     * One page a title; subclasses build each page in createFragment. "extras", when given, are
     * added to every page's arguments.
     */
    public abstract static class PagerAdapter extends FragmentPagerAdapter {
        protected final String[] pageTitles;
        protected final int menuItemId;
        protected final ViewPager container;
        @Nullable
        private final Bundle extras;

        public PagerAdapter(FragmentManager fm, String[] pageTitles, int menuItemId, @NonNull ViewPager container, @Nullable Bundle extras) {
            // Only the current page reaches RESUMED; neighbouring pages that the pager keeps stay
            // STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pageTitles = pageTitles;
            this.menuItemId = menuItemId;
            this.container = container;
            this.extras = extras;
        }

        protected abstract Fragment createFragment(int position);

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = createFragment(position);
            if (extras != null) {
                if (fragment.getArguments() == null) {
                    fragment.setArguments(new Bundle());
                }
                fragment.getArguments().putAll(extras);
            }
            // A page built without arguments and with null extras gets no flag.
            // FragmentPagerAdapter calls getItem only for a position it has not built yet, so the
            // flag tells whether that page was current when it was first built.
            if (fragment.getArguments() != null) {
                fragment.getArguments().putBoolean("defaultPage", container.getCurrentItem() == position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Null titles give an adapter with zero pages.
            return pageTitles == null ? 0 : pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments menuItemId stays 0.
        if (getArguments() != null) {
            menuItemId = getArguments().getInt("menuItemId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        viewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be set first, because ViewPager ignores setCurrentItem while it has no
        // adapter or no pages.
        viewPager.setAdapter(createPagerAdapter());
        // Runs only on first creation; after recreation the pager restores the user's page. For
        // example, with defaultPage 2, a user who swipes to page 0 and then rotates stays on 0.
        if (savedInstanceState == null && getArguments() != null) {
            viewPager.setCurrentItem(getArguments().getInt("defaultPage", 0), false);
        }
        // Linked after the starting page is set, so the tab that setupWithViewPager selects
        // matches the pager's current item.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every child fragment is visited, not only pages, and identity with the current
                // page decides each flag.
                Fragment current = ViewUtils.getCurrentFragment(getChildFragmentManager(), viewPager);
                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                    if (fragment instanceof OnPageSelectedListener) {
                        ((OnPageSelectedListener) fragment).onSelectionChanged(fragment == current);
                    }
                }
            }
        });
    }
}
