/*
 * Gives a ViewPager2 an effectively endless page count by mapping each page position onto the data
 * list with modulo. It also reports the real index and the data size to a page strip.
 */
package com.gardenor.core.carousel

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import kotlin.properties.Delegates

@SuppressLint("NotifyDataSetChanged")
abstract class EasyInfinitePagerAdapter2<T>(fm: FragmentManager, lifecycle: Lifecycle, data: List<T>)
    : FragmentStateAdapter(fm, lifecycle), EasyStrippedAdapter {

    constructor(activity: FragmentActivity, data: List<T>)
            : this(activity.supportFragmentManager, activity.lifecycle, data)

    constructor(fragment: Fragment, data: List<T>)
            : this(fragment.childFragmentManager, fragment.lifecycle, data)

    private var dataVersion = 0L

    /**
     * Assigning new data bumps dataVersion, so containsItem rejects ids built from any earlier
     * list.
     */
    var data by Delegates.observable(data) { _, _, _ -> dataVersion++; notifyDataSetChanged() }

    /**
     * Item ids combine the data version with real positions, so only ids of the current data
     * within its indices count as present.
     */
    override fun containsItem(itemId: Long): Boolean {
        // The upper 32 bits must equal the current version and the lower 32 bits must be a valid
        // real index.
        return itemId shr 32 == dataVersion && (itemId and 0xFFFFFFFFL) in 0..data.lastIndex
    }

    final override fun createFragment(position: Int): Fragment {
        return getItem(data[getRealPosition(position)], getRealPosition(position))
    }

    /**
     * An empty list reports zero pages, so getRealPosition never takes a modulo by zero.
     */
    override fun getItemCount() : Int  = if (data.isEmpty()) 0 else Int.MAX_VALUE
    /**
     * For example, version 2 and real index 3 give (2 shl 32) or 3, which is 0x200000003.
     */
    override fun getItemId(position: Int) = (dataVersion shl 32) or getRealPosition(position).toLong()

    protected abstract fun getItem(data: T, position: Int): Fragment
    override val stripCount: Int get() = data.size
    override fun transformPagePositionForStrip(position: Int): Int = if (data.isEmpty()) 0 else getRealPosition(position)
    /**
     * For example, with 5 items, page 12 maps to index 2.
     */
    private fun getRealPosition(position: Int) = position % data.size
}
