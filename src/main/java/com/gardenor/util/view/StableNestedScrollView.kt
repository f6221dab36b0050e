package com.gardenor.util.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * Focus changes and child rectangle requests leave the scroll position where it is.
 */
open class StableNestedScrollView : NestedScrollView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Never scroll on its own to bring a focused child into view.
    override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect?) = 0
}
