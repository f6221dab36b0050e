/*
 * Feeds a ViewPager2 with the video list at position 0 and, while hasSecondaryFragment is true,
 * one more page from getSecondaryFragment.
 */
package com.gardenor.core.player

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.gardenor.core.player.adapter.VideoListAdapter
import com.gardenor.core.player.exoplayer.VideoListFragment

open class CommentAndListAdapter(fragment: Fragment, var videoListAdapter: VideoListAdapter) : FragmentStateAdapter(fragment) {
    open var hasSecondaryFragment = true

    override fun getItemCount(): Int {
        // Clearing the flag drops the count to 1, so only the video list page exists.
        return if (hasSecondaryFragment) 2 else 1
    }

    override fun createFragment(position: Int): Fragment {
        return if (position == 0)
            VideoListFragment(videoListAdapter)
        else
            getSecondaryFragment()
    }

    /**
     * Open for override; by default each call builds a new CommentsFragment.
     */
    open fun getSecondaryFragment(): Fragment {
        return CommentsFragment()
    }
}
