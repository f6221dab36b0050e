package com.gardenor.util.fragment

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import java.lang.ref.WeakReference

/**
 * [FragmentStatePagerAdapter] that keeps weak references to its page fragments and removes
 * each page fragment from the [FragmentManager] when its page is destroyed.
 */
abstract class FragmentStatelessPagerAdapter(
    private val fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Keyed by page position. Weak references let a removed fragment be collected even while its
     * entry is still here.
     */
    protected val fragments = SparseArray<WeakReference<Fragment>>()

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = fragments.get(position)?.get()
        // Only fragments still attached to an activity are removed. The removal executes
        // immediately, so it is done before the superclass destroyItem runs.
        if (fragment != null && fragment.activity != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()

            // Remove the item from the fragments array as it is no longer needed (until the fragment
            // is instantiated again)
            fragments[position].clear()
            fragments.delete(position)
        }

        super.destroyItem(container, position, `object`)
    }

    fun getFragment(position: Int): Fragment? {
        return fragments[position]?.get()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position).also {
            if (it is Fragment) {
                // Only Fragment pages are cached, so getFragment returns null for positions that
                // were never instantiated or were already destroyed.
                fragments.put(position, WeakReference(it))
            }
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE
    }
}
