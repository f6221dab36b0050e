/*
 * ViewPager whose swiping can be switched off by the blocked XML attribute or at runtime through
 * pagingBlocked. When it is blocked, both touch hooks return false without reaching the
 * superclass, so the pager neither intercepts nor consumes gestures.
 */
package com.gardenor.util.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.gardenor.util.R

class BlockableViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * Indicates if the paging should be disabled or not.
     * Defaults to false
     */
    var pagingBlocked = false

    init {
        context.obtainStyledAttributes(
            attrs, R.styleable.BlockableViewPager, 0, 0
        ).also { a ->
            pagingBlocked = a.getBoolean(R.styleable.BlockableViewPager_blocked, false)
            // The TypedArray must be recycled once the flag is read and never used afterwards.
            a.recycle()
        }
    }

    /**
     * The short circuit keeps the superclass from seeing events while paging is blocked.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?) =
        !pagingBlocked && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?) =
        !pagingBlocked && super.onTouchEvent(ev)

}
