/*
 * Gives a LinearLayout a foreground drawn over its children by forwarding the relevant View hooks
 * to ForegroundCompat, with itself as the view. Each constructor calls init after the superclass
 * constructor, so foreground attributes from XML or styles are read once the view exists. Most
 * overrides call super first and then ForegroundCompat, so for draw the foreground paints after
 * the layout's own content and therefore above it. setForeground and setForegroundGravity skip
 * super and keep the foreground in ForegroundCompat's per-view state instead.
 */
package com.gardenor.util.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A [LinearLayout] which let draw a foreground above the content.
 */
open class ForegroundLinearLayout : LinearLayout {
    /**
     * See [LinearLayout] constructor (Context).
     */
    constructor(context: Context) : super(context) {
        // With no attributes and no default style, init leaves gravity at FILL and insidePadding
        // at true, and sets no drawable.
        init(null, 0, 0)
    }

    /**
     * See [LinearLayout] constructor (Context, AttributeSet).
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0, 0)
    }

    /**
     * See [LinearLayout] constructor (Context, AttributeSet, int).
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs, defStyleAttr, 0)
    }

    /**
     * See [LinearLayout] constructor (Context, AttributeSet, int, int).
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes) {
        init(attrs, defStyleAttr, defStyleRes)
    }

    /**
     * See [LinearLayout.draw]
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        ForegroundCompat.draw(this, canvas)
    }

    /**
     * See [LinearLayout.drawableHotspotChanged]
     */
    override fun drawableHotspotChanged(x: Float, y: Float) {
        super.drawableHotspotChanged(x, y)
        ForegroundCompat.drawableHotspotChanged(this, x, y)
    }

    /**
     * See [LinearLayout.drawableStateChanged]
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        ForegroundCompat.drawableStateChanged(this)
    }

    /**
     * Init views with a [android.util.AttributeSet].
     */
    protected fun init(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        ForegroundCompat.init(this, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * See [LinearLayout.jumpDrawablesToCurrentState]
     */
    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        ForegroundCompat.jumpDrawablesToCurrentState(this)
    }

    /**
     * See [LinearLayout.onLayout]
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Only the changed flag is passed on; the foreground's bounds are taken from the view's
        // own size at draw time, not from l, t, r, b.
        ForegroundCompat.onLayout(this, changed)
    }

    /**
     * See [LinearLayout.onSizeChanged]
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Any size change marks the bounds stale, even when the layout pass reports nothing
        // changed.
        ForegroundCompat.onSizeChanged(this)
    }

    /**
     * See [LinearLayout.setForeground]
     */
    override fun setForeground(foreground: Drawable?) {
        ForegroundCompat.setForeground(this, foreground)
    }

    /**
     * See [LinearLayout.setForegroundGravity]
     */
    override fun setForegroundGravity(gravity: Int) {
        ForegroundCompat.setForegroundGravity(this, gravity)
    }

    /**
     * See [LinearLayout.verifyDrawable]
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        // The superclass result is computed first and combined with the foreground check, so
        // drawables the layout already tracks are still accepted.
        return ForegroundCompat.verifyDrawable(this, super.verifyDrawable(who), who)
    }
}
