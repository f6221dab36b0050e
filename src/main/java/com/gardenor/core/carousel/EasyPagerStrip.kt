/*
 * Shows a row of indicator images beside a ViewPager or ViewPager2, one per page or strip, and
 * marks the current one as activated. A pager is bound through setViewPager, or on attach by
 * looking up the pagerViewId attribute in the parent. Binding removes listeners and observers from
 * whatever pager or adapter was bound before. Adapter changes end in refreshAll and page changes
 * end in onPageSelected, so images are rebuilt to match the count before the activated one is
 * chosen. An adapter implementing EasyStrippedAdapter can set its own strip count and map page
 * positions to strip positions.
 */
package com.gardenor.core.carousel

import android.annotation.SuppressLint
import android.content.Context
import android.database.DataSetObserver
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import androidx.annotation.IdRes
import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.theme.overlay.MaterialThemeOverlay

/**
 * The context is wrapped by MaterialThemeOverlay.wrap before it reaches LinearLayout, so the
 * inherited context used for obtainStyledAttributes and for new child views carries any theme
 * overlay resolved from the same style attributes.
 */
@Suppress("MemberVisibilityCanBePrivate")
@SuppressLint("CustomViewStyleable")
open class EasyPagerStrip @JvmOverloads constructor(
    _context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.easyPagerStripStyle,
    defStyleRes: Int = R.style.Widget_Easy_PagerStrip
) : LinearLayout(MaterialThemeOverlay.wrap(_context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr) {

    protected var adapter: PagerAdapter? = null
        private set

    protected var adapter2: RecyclerView.Adapter<*>? = null
        private set

    /**
     * Set by the public setViewPager methods. Once true, onAttachedToWindow stops looking the
     * pager up by id, so a pager bound in code is not replaced.
     */
    private var isViewPagerSetManually = false

    protected var viewPager: ViewPager? = null
        private set

    protected var viewPager2: ViewPager2? = null
        private set

    private inline val hasViewPager: Boolean get() = null != viewPager || null != viewPager2

    /**
     * Each entry is an image and the Space that follows it in the child order. The last entry's
     * Space is null, so no gap follows the final image.
     */
    private val strips = mutableListOf<Pair<ImageView, Space?>>()

    /**
     * Every kind of change leads to a full refresh, because createBullets rebuilds by comparing
     * the new count with the size of strips.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = refreshAll()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
            onChanged()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
            onChanged()
    }

    private val dataSetObserver = object : DataSetObserver() {
        override fun onChanged() = refreshAll()
        override fun onInvalidated() = refreshAll()
    }

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) = this@EasyPagerStrip.onPageSelected(position)
    }

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = this@EasyPagerStrip.onPageSelected(position)
    }

    protected var pagerDrawable: Drawable? = null

    @get:Px
    protected var drawableSpace: Int = 0

    @get:IdRes
    protected var pagerViewId: Int = 0

    init {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.EasyPagerStrip,
            defStyleAttr,
            defStyleRes
        ).apply {
            pagerDrawable = getDrawable(R.styleable.EasyPagerStrip_pageDrawable)
            drawableSpace =
                getDimensionPixelOffset(R.styleable.EasyPagerStrip_pageDrawableSpace, drawableSpace)
            pagerViewId = getResourceId(R.styleable.EasyPagerStrip_pager, 0)
            recycle()
        }
        // In the layout preview there is no pager, so this draws three images (see getNbStrips)
        // with the first one activated.
        if (isInEditMode) {
            refreshAll()
        }
    }

    /**
     * After binding, at most one of adapter and adapter2 is non-null, because each
     * setViewPagerInternal clears the other. A null count ends up as 0.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun getNbStrips() = when {
        isInEditMode -> 3
        null != adapter -> {
            val it = adapter
            when (it) {
                is EasyStrippedAdapter -> it.stripCount
                else -> it?.count
            }
        }

        null != adapter2 -> {
            val it = adapter2
            when (it) {
                is EasyStrippedAdapter -> it.stripCount
                else -> it?.itemCount
            }
        }

        else -> null
    } ?: 0

    private fun createBullets() {
        val strips = strips

        val nbStrips = getNbStrips()

        // Example: with 2 images and a count of 5, this is 3. A Space is added after the old last
        // image, then images 2, 3 and 4 are added, with gaps after 2 and 3 only.
        val nbStripsToAdd = nbStrips - strips.size
        if (nbStripsToAdd == 0) return
        if (nbStripsToAdd < 0) {
            // Example: going from 5 to 2 removes indices 4, 3 and 2 together with their gaps. A
            // count of 0 clears the list.
            for (i in (strips.size - 1) downTo nbStrips) {
                val pair = strips.removeAt(i)
                removeView(pair.first)
                pair.second?.let { removeView(it) }
            }
            strips.lastOrNull()?.let { last -> last.second?.let { removeView(it) } }
        } else {
            if (strips.isNotEmpty()) {
                val pair = strips.last()
                // The new gap is inserted directly after the old last image, so image and gap
                // order stays intact before more images are appended.
                val indexOfStrip = indexOfChild(pair.first)

                val space = createSpace()
                addView(space, indexOfStrip + 1)
                strips[strips.lastIndex] = pair.first to space
            }

            for (i in strips.size until nbStrips) {
                val strip = createStrip()
                val space = if (i < nbStrips - 1) createSpace() else null
                addView(strip)
                space?.let { addView(it) }
                strips += strip to space
            }
        }
    }

    protected open fun createSpace(): Space = Space(context).apply {
        layoutParams = LayoutParams(drawableSpace, drawableSpace)
    }

    /**
     * Each image gets its own drawable created from the constant state and mutated, so the
     * activated state of one image is not shared with the others.
     */
    protected open fun createStrip(): ImageView = ImageView(context).apply {
        setImageDrawable(
            pagerDrawable
                ?.constantState
                ?.newDrawable(resources, context.theme)
                ?.mutate()
        )
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    /**
     * A position of -1, or one past the end, leaves every image deactivated.
     */
    private fun updateStrips(position: Int): Unit =
        strips.forEachIndexed { i, pair -> pair.first.isActivated = i == position }

    public open fun onAdapterChanged() {
        // ViewPager takes priority. The ViewPager2 branch runs only when viewPager is null,
        // because the first let returns Unit.
        viewPager
            ?.let {
                adapter?.unregisterDataSetObserver(dataSetObserver)
                adapter = it.adapter?.also { modernAdapter -> modernAdapter.registerDataSetObserver(dataSetObserver) }
                refreshAll()
            }
            ?: viewPager2
                ?.let {
                    adapter2?.unregisterAdapterDataObserver(dataObserver)
                    adapter2 =
                        it.adapter?.also { modernAdapter -> modernAdapter.registerAdapterDataObserver(dataObserver) }
                    refreshAll()
                }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only the parent's subtree is searched. A pager that is found without an adapter is
        // skipped, and the lookup runs again only on a later attach.
        if (!isInEditMode && !isViewPagerSetManually && !hasViewPager && pagerViewId != 0) {
            (parent as? ViewGroup)?.findViewById<View>(pagerViewId)?.let { pager ->
                when (pager) {
                    is ViewPager -> {
                        if (null != pager.adapter) setViewPagerInternal(pager, addToTag = true)
                    }

                    is ViewPager2 -> {
                        if (null != pager.adapter) setViewPagerInternal(pager, addToTag = true)
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * Called when the page is selected.
     *
     * @param position selected page (or strip position).
     */
    protected open fun onPageSelected(position: Int) {
        // The ViewPager adapter's mapping is tried before the ViewPager2 one. With the default
        // transformPagePositionForStrip, page 3 stays strip 3.
        val transformedPosition =
            (adapter as? EasyStrippedAdapter)?.transformPagePositionForStrip(position)
                ?: (adapter2 as? EasyStrippedAdapter)?.transformPagePositionForStrip(position)
                ?: position
        updateStrips(transformedPosition)
    }

    protected fun refreshAll() {
        createBullets()
        // With no pager bound this passes -1, so no image is activated.
        onPageSelected(if (isInEditMode) 0 else viewPager?.currentItem ?: viewPager2?.currentItem ?: -1)
    }

    fun setViewPager(viewPager: ViewPager) {
        setViewPagerInternal(viewPager)
    }

    private fun setViewPagerInternal(viewPager: ViewPager, addToTag: Boolean = false) {
        // Only calls from the public setViewPager leave addToTag false. Lookups by id pass true.
        if (false == addToTag) isViewPagerSetManually = true
        this.viewPager2?.unregisterOnPageChangeCallback(pageCallback)
        this.viewPager2 = null
        this.adapter2?.unregisterAdapterDataObserver(dataObserver)
        this.adapter2 = null
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
        // Must come after the assignment on the previous line, because onAdapterChanged reads
        // this.viewPager to pick the adapter and register the observer.
        onAdapterChanged()
        viewPager.addOnPageChangeListener(pageChangeListener)
    }

    fun setViewPager(viewPager: ViewPager2) {
        setViewPagerInternal(viewPager)
    }

    private fun setViewPagerInternal(viewPager: ViewPager2, addToTag: Boolean = false) {
        // Mirrors the ViewPager version: the other pager kind and its adapter are unbound first,
        // so only one pager at a time drives the strip.
        if (false == addToTag) isViewPagerSetManually = true
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        this.viewPager = null
        this.adapter?.unregisterDataSetObserver(dataSetObserver)
        this.adapter = null
        this.viewPager2?.unregisterOnPageChangeCallback(pageCallback)
        this.viewPager2 = viewPager
        // Must come after this.viewPager2 is set, and this.viewPager must already be null, or
        // onAdapterChanged would take the ViewPager branch.
        onAdapterChanged()
        viewPager.registerOnPageChangeCallback(pageCallback)
    }
}
