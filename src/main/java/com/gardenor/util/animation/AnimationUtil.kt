/*
 * Builds, without starting, a ValueAnimator that moves a view's layout height between two values,
 * with an optional interpolator and listener.
 */
@file:JvmName("AnimationUtil")

package com.gardenor.util.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator

@JvmOverloads
fun View.createHeightAnimator(
        from: Int,
        to: Int,
        duration: Long,
        listener: Animator.AnimatorListener? = null,
        interpolator: Interpolator? = null
): ValueAnimator =
        ValueAnimator.ofInt(from, to)
                .apply {
                    this.duration = duration
                    interpolator?.let {
                        this.setInterpolator(interpolator)
                    }
                    // Each frame writes the animated Int into the existing layout params and hands
                    // them back through setLayoutParams, which requests a new layout; changing the
                    // field alone would not.
                    addUpdateListener {
                        (layoutParams as ViewGroup.LayoutParams).let { layoutParams ->
                            layoutParams.height = animatedValue as Int
                            setLayoutParams(layoutParams)
                        }
                    }
                    listener?.let {
                        this.addListener(it)
                    }
                }
