/*
 * Ties one item view to a SASNativeAdElement and keeps the list of views last registered with the
 * ad. Each register call first clears that list.
 */
package com.gardenor.core.ads.smart.views

import android.view.View

import com.smartadserver.android.library.model.SASNativeAdElement

class EasySASNativeAdHolder(
    val itemView: View,
    val ad: SASNativeAdElement
) {
    var viewsRegistered: MutableList<View> = mutableListOf()

    fun registerView() {
        viewsRegistered.clear()
        viewsRegistered.add(itemView)
        ad.registerView(itemView)
    }

    fun registerViews(vararg views: View) {
        viewsRegistered.clear()
    }

    fun unregisterView() {
        // Leaves viewsRegistered as it is.
        ad.unregisterView(itemView)
    }

    fun registerView(view: View) {
        viewsRegistered.clear()
        viewsRegistered.add(view)
        ad.registerView(view)
    }
}
