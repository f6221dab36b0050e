/*
 * Helpers for Google banner views: cleanup takes the listeners off a view, clears content capture
 * on Android Q and later, removes the view from its parent and destroys it, and hasUnitId checks
 * whether a unit id is set.
 */
@file:JvmName("GoogleUtils")

package com.gardenor.core.ads.google

import android.os.Build
import android.view.ViewGroup
import androidx.core.view.descendants
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.admanager.AdManagerAdView

internal fun BaseAdView.cleanup() {
    val view = this
    // EmptyAdListener replaces the current listener, so later ad callbacks no longer reach the
    // previous one.
    view.adListener = EmptyAdListener
    if (view is AdManagerAdView) {
        view.appEventListener = null
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Detach the content capture session from the ad view and all of its descendants.
        view.contentCaptureSession = null
        view.descendants.forEach { descendantView ->
            descendantView.contentCaptureSession = null
        }
    }
    (view.parent as? ViewGroup)?.removeView(view)
    // destroy is called last, after the view has been removed from its parent.
    view.destroy()
}

internal fun BaseAdView.hasUnitId(): Boolean {
    return this.adUnitId != null
}
