/*
 * Draws a drawable over a view's content and keeps it in step with the view's state, for layouts
 * that do not do this themselves. A host view forwards its draw, state, hotspot, layout, size and
 * drawable-verification hooks here and passes itself in. Each view's state lives in a
 * ForegroundInfo stored as a tag on that view, so this object holds nothing. setForeground,
 * setForegroundGravity, onLayout and onSizeChanged mark the bounds stale, and the next draw
 * recomputes them once before painting. init is meant to run from the host's constructor so XML
 * attributes are applied before the first draw.
 */
package com.gardenor.util.view

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.gardenor.util.R

/**
 * Provide implementation of foreground use in layout that have no built-in support.
 */
object ForegroundCompat {
    /**
     * See [View.draw]
     */
    fun draw(view: View, canvas: Canvas) {
        val foregroundInfo = view.getForegroundInfo()
        val foreground = foregroundInfo.drawable
        if (foreground != null) {
            // Bounds are recomputed only when something has marked them stale, so an unchanged
            // view reuses the last overlayBounds on every frame; the flag is cleared before the
            // work is done.
            if (foregroundInfo.boundsChanged) {
                foregroundInfo.boundsChanged = false
                val selfBounds = foregroundInfo.selfBounds
                val overlayBounds = foregroundInfo.overlayBounds
                val w = view.right - view.left
                val h = view.bottom - view.top
                // With insidePadding true the area is the whole view; otherwise it is inset by the
                // padding, e.g. a 100x80 view with padding 10 on every side gives 10,10,90,70.
                if (foregroundInfo.insidePadding) {
                    selfBounds[0, 0, w] = h
                } else {
                    selfBounds.set(
                        view.paddingLeft, view.paddingTop,
                        w - view.paddingRight, h - view.paddingBottom
                    )
                }
                // Fits a box of the drawable's intrinsic size into selfBounds by gravity and
                // writes it to overlayBounds; e.g. CENTER with a 100x80 area at 0,0 and a 20x10
                // drawable gives 40,35,60,45, while FILL takes the whole area.
                Gravity.apply(
                    foregroundInfo.gravity,
                    foreground.intrinsicWidth,
                    foreground.intrinsicHeight,
                    selfBounds,
                    overlayBounds
                )
                foreground.bounds = overlayBounds
            }
            // Paints over whatever the caller drew before this call, so calling it after
            // super.draw puts the foreground above the children.
            foreground.draw(canvas)
        }
    }

    /**
     * See [View.drawableHotspotChanged]
     */
    fun drawableHotspotChanged(view: View, x: Float, y: Float) {
        val foreground = view.getForegroundInfo().drawable
        if (foreground != null) {
            foreground.setHotspot(x, y)
        }
    }

    /**
     * See [View.drawableStateChanged]
     */
    fun drawableStateChanged(view: View) {
        val foreground = view.getForegroundInfo().drawable
        // Stateless drawables are skipped; a stateful one gets the view's current states, such as
        // pressed or focused, so it can change its look.
        if (foreground != null && foreground.isStateful) {
            view.getForegroundInfo().drawable?.state = view.drawableState
        }
    }

    /**
     * See [View.getForeground]
     */
    fun getForeground(view: View): Drawable? {
        return view.getForegroundInfo().drawable
    }

    /**
     * See [View.getForegroundGravity]
     */
    fun getForegroundGravity(view: View): Int {
        return view.getForegroundInfo().gravity
    }

    /**
     * To call from [View] secondary constructor to init foreground properties from xml attributes.
     */
    @JvmOverloads
    fun init(view: View, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        val context = view.context
        // Without a context nothing is read, and the ForegroundInfo defaults stay in place.
        if (context != null) {
            val styledAttributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.ForegroundLayout, defStyleAttr, defStyleRes
            )

            val foregroundInfo = view.getForegroundInfo()
            // Falls back to the gravity already stored, which is FILL for a new view.
            foregroundInfo.gravity = styledAttributes.getInt(
                R.styleable.ForegroundLayout_android_foregroundGravity,
                foregroundInfo.gravity
            )
            val foreground =
                styledAttributes.getDrawable(R.styleable.ForegroundLayout_android_foreground)
            // Goes through setForeground so the callback, state and willNotDraw setup match a
            // runtime call; if the attribute is absent, any existing foreground is kept.
            if (foreground != null) {
                setForeground(view, foreground)
            }
            foregroundInfo.insidePadding = styledAttributes.getBoolean(
                R.styleable.ForegroundLayout_foregroundInsidePadding, true
            )

            // The TypedArray goes back to the pool and must not be read after this.
            styledAttributes.recycle()
        }
    }

    /**
     * See [View.jumpDrawablesToCurrentState]
     */
    fun jumpDrawablesToCurrentState(view: View) {
        val foreground = view.getForegroundInfo().drawable
        if (foreground != null) {
            foreground.jumpToCurrentState()
        }
    }

    /**
     * See [View.onLayout]
     */
    fun onLayout(view: View, changed: Boolean) {
        // ORed with the stored flag so a layout pass with changed false cannot cancel a pending
        // recompute; only draw clears it.
        view.getForegroundInfo().boundsChanged = view.getForegroundInfo().boundsChanged or changed
    }

    /**
     * See [View.onSizeChanged]
     */
    fun onSizeChanged(view: View) {
        view.getForegroundInfo().boundsChanged = true
    }

    /**
     * See [View.setForeground]
     */
    fun setForeground(view: View, foreground: Drawable?) {
        // Setting the same drawable again does nothing, so no extra layout or redraw is triggered.
        if (foreground != view.getForegroundInfo().drawable) {
            val foregroundInfo = view.getForegroundInfo()
            // The old drawable is detached and its scheduled callbacks are removed so it no longer
            // invalidates or animates this view.
            if (foregroundInfo.drawable != null) {
                foregroundInfo.drawable!!.callback = null
                view.unscheduleDrawable(foregroundInfo.drawable)
            }
            foregroundInfo.drawable = foreground
            foregroundInfo.boundsChanged = true
            if (foreground != null) {
                // Clearing willNotDraw makes the framework call draw on this view, which is where
                // the foreground gets painted.
                view.setWillNotDraw(false)
                // The view becomes the drawable's callback so its invalidate and schedule requests
                // reach it; verifyDrawable must accept the drawable for those requests to take
                // effect.
                foreground.callback = view
                if (foreground.isStateful) {
                    foreground.state = view.drawableState
                }
                if (foregroundInfo.gravity == Gravity.FILL) {
                    val padding = Rect()
                    foreground.getPadding(padding)
                }
            } else {
                view.setWillNotDraw(true)
            }
            // A new layout pass plus invalidate makes the next frame place and paint the new
            // drawable.
            view.requestLayout()
            view.invalidate()
        }
    }

    /**
     * See [View.setForegroundGravity]
     */
    fun setForegroundGravity(view: View, gravity: Int) {
        var gravityLocal = gravity
        if (view.getForegroundInfo().gravity != gravityLocal) {
            // When none of the masked horizontal bits is set, START is added, e.g. BOTTOM becomes
            // BOTTOM or START; TOP is added below only when no vertical bits are set.
            if (gravityLocal and (Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
                        or Gravity.AXIS_Y_SHIFT) == 0
            ) {
                gravityLocal = gravityLocal or Gravity.START
            }

            if (gravityLocal and Gravity.VERTICAL_GRAVITY_MASK == 0) {
                gravityLocal = gravityLocal or Gravity.TOP
            }

            view.getForegroundInfo().gravity = gravityLocal
            // Marks the bounds stale so the next draw places the foreground by the new gravity.
            view.getForegroundInfo().boundsChanged = true

            if (view.getForegroundInfo().gravity == Gravity.FILL && view.getForegroundInfo().drawable != null) {
                val padding = Rect()
                val foreground = view.getForegroundInfo().drawable
                foreground?.getPadding(padding)
            }

            view.requestLayout()
        }
    }

    /**
     * See [View.verifyDrawable]
     */
    fun verifyDrawable(view: View, superResult: Boolean, who: Drawable?): Boolean {
        // The foreground counts as one of this view's drawables, so its invalidate and schedule
        // calls are honored in addition to any drawable the superclass accepts.
        return superResult || who == view.getForegroundInfo().drawable
    }
}

// Foreground state is stored as a tag on the view itself, created lazily.
private fun View.getForegroundInfo(): ForegroundInfo {
    // A view gets one ForegroundInfo on first use, and every ForegroundCompat call for that view
    // shares it; a tag of another type under the same id is replaced.
    return getTag(R.id.foreground_info) as? ForegroundInfo ?: run {
        ForegroundInfo().also { setTag(R.id.foreground_info, it) }
    }
}
