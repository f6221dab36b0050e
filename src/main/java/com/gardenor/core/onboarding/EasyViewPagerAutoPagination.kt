package com.gardenor.core.onboarding

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import java.lang.reflect.Field

/**
 * Extends { @link Viewpager.class } allowing
 * the control if the sliding transition between pages(Auto-pagination)
 * - Reflection & Observer(Using handlers)-based behaviour implementation
 */
class EasyViewPagerAutoPagination : ViewPager {
   //////////////////////////
    //[SCROLLER] SUBSTITUTION
    //////////////////////////
    /**
     * [EasyViewPagerAutoPagination] Scroller use
     */
    private lateinit var mSlowerScroller: EasyScrollerCustomDuration

    /**
     * [EasyViewPagerAutoPagination] native Scroller reference(Reflection based)
     */
    protected var mNativeScroller: Scroller? = null

    /**
     * [EasyViewPagerAutoPagination] native Scroller reflection/field
     */
    protected var mScrollerField: Field? = null

    //////////////////////////
    //[SCROLLER] INITIALIZATION
    //////////////////////////
    constructor(context: Context) : super(context) {
        // Both constructors must run this, since mSlowerScroller is lateinit and
        // setScrollDurationFactor reads it.
        postInitViewPager()
    }

    /**
     * [EasyViewPagerAutoPagination] native Scroller extraction(Reflection point)
     * with [View Pager] pages adapter scroll value tracer
     */
    private fun postInitViewPager() {
        // If the lookup fails, mScrollerField or mNativeScroller stays null and every later
        // setScroller call silently does nothing.
        try {
            //Scroller field extraction from @link { ViewPager package}
            mScrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            mScrollerField!!.setAccessible(true)
            mNativeScroller = mScrollerField!!.get(this) as Scroller
        } catch (exception: Exception) {
            //Native scroller stays unknown when reflection fails
        }

        //Substituted scroller allowing scroll smoothing
        val smoothInterpolator = DecelerateInterpolator(3f)
        //Slower scroller instanciation
        mSlowerScroller = EasyScrollerCustomDuration(context, smoothInterpolator)

        //Set custom default pagination scroll speed
        mSlowerScroller.setScrollDurationFactor(6.0)

        //Add Observer scrolling handler deal with
        addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Once a scroll settles, the native scroller is restored, so user drags keep normal
            // speed. The next automatic step is then scheduled.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setScroller(mNativeScroller)
                    resetPagination()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // This is only ever OR-ed, so once the last page has been selected it stays true
                // and auto pagination ends for this view.
                isEndReached = isEndReached or (position == (adapter?.count ?: 0) - 1)
            }
        })
    }

    //////////////////////////
    //AUTO PAGINATION OBSERVERS/HANDLERS
    //////////////////////////
    /**
     * [EasyViewPagerAutoPagination] Paginating switcher handler
     */
     protected var mPagerHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * [EasyViewPagerAutoPagination] Paginating switcher runnable
     */
    protected var mPagerSwitcher: Runnable = object : Runnable {
        override fun run() {
            val nNewItem = currentItem + 1
            // Requires a non-null adapter. With 4 pages and currentItem 3, the next item wraps to
            // 0.
            val nLastPageIndex = adapter!!.count - 1
            //Current item swapping
            setCurrentItem(if (nNewItem > nLastPageIndex) 0 else nNewItem, true)
        }
    }

    /**
     * [EasyViewPagerAutoPagination] Paginating delay in milliseconds(By default, Pagination is not activated(-1))
     */
     protected var mPaginationDelay: Long = -1

    //If the last viewPager "view" was reached
     protected var isEndReached: Boolean = false


    //////////////////////////
    //PUBLIC ACCESSING
    //////////////////////////

    /**
     * @return Whether ViewPager pagination is defined or not
     */
    val isAutoPaginationRequired: Boolean
        get() = mPaginationDelay > 0

    /**
     * A delay of 0 or less (the default is -1) disables auto pagination.
     */
    fun setPaginationDelay(paginationDelay: Long) {
        this.mPaginationDelay = paginationDelay
    }

    fun setScrollDurationFactor(scrollFactor: Double?) {
        // A null factor throws here.
        mSlowerScroller.setScrollDurationFactor(scrollFactor!!)
    }

    /////////////////////////////
    //AUTO PAGINATION MANAGEMENT
    /////////////////////////////

    /**
     * [EasyViewPagerAutoPagination] Paginating stoping point
     */
    protected fun stopPagination() {
        mPagerHandler!!.removeCallbacks(mPagerSwitcher!!)
    }


    /**
     * [EasyViewPagerAutoPagination] Paginating reset up sequence
     */
    protected fun resetPagination() {
        // Removing before posting keeps at most one pending switch queued.
        stopPagination()
        postPagination()
    }

    /**
     * [EasyViewPagerAutoPagination] Paginating post point
     */
    protected fun postPagination() {
        // An empty or missing adapter gives a last index of -1, so nothing is posted.
        if (isAutoPaginationRequired && !isEndReached) {
            val nCurrentItem = currentItem
            val nLastPageIndex = (adapter?.count ?: 0) - 1

            // Switches are posted only from pages before the last. With 3 pages, that means from
            // pages 0 and 1.
            if (nCurrentItem < nLastPageIndex) {
                mPagerHandler!!.postDelayed(mPagerSwitcher!!, mPaginationDelay)
            } else {
                stopPagination()
            }
        }
    }


    /**
     * [EasyViewPagerAutoPagination] Slower scroller use on smooth scrolls
     */
    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        // The slower scroller is used only for smooth changes; the idle callback swaps the native
        // one back.
        if (smoothScroll) {
            setScroller(mSlowerScroller)
        }

        super.setCurrentItem(item, smoothScroll)
    }

    /////////////////////
    //C.Reference use deletion
    /////////////////////
    /**
     * Detach scrolling observer call back when the activity host view pager
     * is no longer usable!
     */
    fun onPause() {
        // The handler runs on the main looper, so a pending switch would otherwise still fire
        // while the host is paused.
        stopPagination()
    }

    fun onResume() {
        // This restarts only when a delay is set and the end has not been reached.
        postPagination()
    }


    /////////////////////
    //SCROLLER SETTING
    /////////////////////

    protected fun setScroller(scroller: Scroller?) {
        //setting Field
        try {
            mScrollerField!!.set(this, scroller)
        } catch (exception: Exception) {
            //Scroller left unchanged when reflection fails
        }

    }


    /////////////////////
    //PUBLIC ACCESSOR
    /////////////////////
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        postInitViewPager()
    }
}
