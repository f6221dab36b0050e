/*
 * Restricts the page strip to infinite adapters and checks on every adapter change before the base
 * strip handles it.
 */
package com.gardenor.core.carousel

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

class EasyInfinitePagerStrip : EasyPagerStrip {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onAdapterChanged() {
        // Looks at the ViewPager adapter first and falls back to the ViewPager2 adapter.
        val adapter = viewPager?.adapter ?: viewPager2?.adapter

        // Throws IllegalArgumentException for any other adapter, including when neither pager has
        // an adapter.
        require(adapter is EasyInfinitePagerAdapter<*> || adapter is EasyInfinitePagerAdapter2<*>) {
            "Adapter should be an infinite adapter"
        }

        super.onAdapterChanged()
    }
}
