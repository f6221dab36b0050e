/*
 * Holds an optional banner view and moves it into a parent ViewGroup, sizing it by orientation.
 * Destroying it calls the subclass hook and clears the view and its Compose-visible flag.
 */
package com.gardenor.core.ads.compose

import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

@Stable
abstract class EasyBannerWrapper<V : View>(
    protected var bannerView: V?,
    protected val isVertical: Boolean,
) {
    /**
     * Seeded from the constructor's view. Only destroy sets it to false afterwards.
     */
    var hasBannerView: Boolean by mutableStateOf(bannerView != null)

    protected abstract fun destroy(bannerView: V)

    @CallSuper
    open fun destroy() {
        // The subclass hook runs before the reference is cleared, so it still receives the view.
        bannerView?.let(::destroy)
        bannerView = null
        hasBannerView = false
    }

    @Synchronized
    open fun attachToParent(parent: ViewGroup) {
        val bannerView = bannerView ?: return
        // Re-adding a view to its current parent would throw, so nothing happens in that case.
        if (bannerView.parent == parent) return
        (bannerView.parent as? ViewGroup)?.removeView(this.bannerView)
        parent.addView(this.bannerView)
        this.bannerView?.let { applyOrientation(it, isVertical) }
    }

    companion object {
        @JvmStatic
        protected fun applyOrientation(
            view: View,
            vertical: Boolean,
        ) {
            // Vertical gives MATCH_PARENT width and WRAP_CONTENT height, and horizontal swaps the
            // two. Existing params are reused in place, and fresh ViewGroup params are created
            // only when none exist.
            view.layoutParams = view.layoutParams?.apply {
                width = if (vertical) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                height = if (vertical) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            } ?: ViewGroup.LayoutParams(
                if (vertical) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                if (vertical) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT,
            )
        }
    }
}
