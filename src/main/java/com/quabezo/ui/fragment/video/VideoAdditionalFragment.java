/*
 * Hosts a tabbed ViewPager below a video, with related videos first and comments second when
 * allowed. commentsEnabled decides whether the comments page and the tab strip exist at all. It is
 * computed before the pager is built and again on every configuration change, and the adapter is
 * then notified. While the fragment is started, a DataSetObserver reacts to that notification by
 * showing or hiding the tabs. A page change listener tells each child that implements
 * OnPageSelectedListener whether it is the current page.
 */
package com.quabezo.ui.fragment.video;

import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quabezo.R;
import com.quabezo.models.api.videos.Video;
import com.quabezo.ui.fragment.AbstractFragment;
import com.quabezo.ui.fragment.common.PagerFragment;
import com.quabezo.ui.fragment.usercontent.comment.CommentListFragment;
import com.quabezo.util.premium.PremiumManager;

import java.util.List;

import app.util.ViewUtils;

public class VideoAdditionalFragment extends AbstractFragment {

    private TabLayout tabLayout;
    private PagerAdapter pagerAdapter;

    private Video video;
    private boolean commentsEnabled;

    private void updateCommentsEnabled() {
        // Comments need all three conditions: the user is not premium or premium allows comments;
        // the video has a non-empty comment state other than "closed"; and the device is not in
        // landscape. For example, an open video turned to landscape gives false.
        commentsEnabled = (!PremiumManager.getInstance(getContext()).isPremium()
                || PremiumManager.getInstance(getContext()).shouldShowComments())
                && (!TextUtils.isEmpty(video.getCommentState())
                && !"closed".equalsIgnoreCase(video.getCommentState()))
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static VideoAdditionalFragment newInstance(Video video, String from) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("video", video);
        arguments.putString("From", from);
        VideoAdditionalFragment videoAdditionalFragment = new VideoAdditionalFragment();
        videoAdditionalFragment.setArguments(arguments);
        return videoAdditionalFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag is recomputed first, so notifyDataSetChanged sees the new page count, 1 or 2,
        // and the observer sees the new tab visibility.
        updateCommentsEnabled();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The video must be set here because updateCommentsEnabled and the adapter both read it.
        video = getArguments().getParcelable("video");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_additional, container, false);

        // Runs before the adapter is created, because getCount depends on the flag.
        updateCommentsEnabled();

        ViewPager viewPager = view.findViewById(R.id.pager);
        // The adapter is kept in a field so the configuration change, onStart and onStop can reach
        // it.
        viewPager.setAdapter(pagerAdapter = new PagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the child matching the current page gets true; every other listener child
                // gets false. RelatedVideosFragment uses this to gate its tracking.
                Fragment currentFragment = ViewUtils.getCurrentFragment(getChildFragmentManager(), viewPager);

                List<Fragment> fragments = getChildFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof PagerFragment.OnPageSelectedListener) {
                            ((PagerFragment.OnPageSelectedListener) fragment).onSelectionChanged(fragment == currentFragment);
                        }
                    }
                }
            }
        });
        tabLayout = view.findViewById(R.id.tab_layout);
        // Sets the initial visibility; later changes come through dataObserver.
        tabLayout.setVisibility(commentsEnabled ? View.VISIBLE : View.GONE);
        tabLayout.setBackgroundResource(R.color.colorPrimary);
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.grey_999), ContextCompat.getColor(getContext(), R.color.colorOnPrimary));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.colorOnPrimary));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (pagerAdapter != null) {
            // The observer is registered only between onStart and onStop, so visibility updates
            // happen only while the fragment is started.
            pagerAdapter.registerDataSetObserver(dataObserver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(dataObserver);
        }
    }

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The null checks cover a notification that arrives before onCreateView has set the
            // views.
            if (tabLayout != null && pagerAdapter != null) {
                tabLayout.setVisibility(commentsEnabled ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private class PagerAdapter extends FragmentPagerAdapter {

        private String[] titles;

        public PagerAdapter() {
            super(getChildFragmentManager());
            titles = new String[]{getString(R.string.video_more_videos), getString(R.string.video_comment)};
        }

        @Override
        public int getCount() {
            // titles has two entries, so the count is 2 with comments and 1 without, which hides
            // the comments page.
            return commentsEnabled ? titles.length : 1;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 0 is always related videos; any other position is the comments list for
            // this video and its comment state.
            if (position == 0) {
                fragment = RelatedVideosFragment.newInstance(video.getId());
            } else {
                fragment = CommentListFragment.newInstance(video, null, video.getCommentState());
            }

            // Every child receives the same "From" value as this fragment. defaultPage is true
            // only for position 0, and RelatedVideosFragment reads it on first creation.
            fragment.getArguments().putString("From", getArguments().getString("From"));

            fragment.getArguments().putBoolean("defaultPage", position == 0);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up by position, matching the order used in getItem.
            return titles[position];
        }

    }

}
