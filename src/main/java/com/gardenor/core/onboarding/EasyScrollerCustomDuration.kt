/*
 * Scroller that multiplies the duration of every startScroll call by a settable factor, so a pager
 * using it animates page changes slower or faster. The factor starts at 1.0, which leaves
 * durations unchanged.
 */
package com.gardenor.core.onboarding

import android.annotation.SuppressLint
import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * Allow {@link ViewPager} pagination scrolling modification
 */
class EasyScrollerCustomDuration : Scroller {

    //////////////////////////
    //SCROLLING DURATION FACTOR
    //////////////////////////
    private var mScrollFactor = 1.0

    //////////////////////////
    //UPDATE SCROLLING DURATION SPEED
    //////////////////////////
     fun setScrollDurationFactor(scrollFactor: Double) {
        // Takes effect only on the next startScroll, so a scroll already running keeps its
        // duration.
        mScrollFactor = scrollFactor
    }


    //////////////////////////
    //CONSTRUCTORS
    //////////////////////////
    constructor(context: Context) : super(context)
    constructor(context: Context, interpolator: Interpolator) : super(context, interpolator)
    /**
     * Suppresses the lint API-level check for the three-argument Scroller constructor.
     */
    @SuppressLint("NewApi")
    constructor(context: Context, interpolator: Interpolator, flywheel: Boolean) : super(context, interpolator, flywheel)


    //////////////////////////
    //Override scrolling behaviour
    //////////////////////////
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // The scaled duration is truncated toward zero. For example, 250 ms with a factor of 6.0
        // gives 1500 ms, and 3 ms with a factor of 0.5 gives 1 ms.
        super.startScroll(startX, startY, dx, dy, (duration * mScrollFactor).toInt())
    }
}
