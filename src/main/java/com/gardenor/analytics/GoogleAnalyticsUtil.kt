/*
 * Top-level access to the registered GoogleAnalyticsComponent. It adds tracker ids at runtime,
 * builds GAFeature tags for the default or a given tracker, and offers library-only lookups by id
 * or of the main tracker. Lookups return null for unknown ids or before any id is added.
 */
@file:JvmName("GoogleAnalyticsUtil")

package com.gardenor.analytics

import android.content.Context
import androidx.annotation.RestrictTo
import com.google.android.gms.analytics.Tracker
import com.gardenor.analytics.components.ComponentRegistrar
import com.gardenor.analytics.ga.GAFeature

fun addGoogleAnalyticsTrackerId(context: Context, trackerId: String) {
    component().addTrackerId(context, trackerId)
}

/**
 * The cast throws if the lookup does not yield a GoogleAnalyticsComponent.
 */
private fun component(): GoogleAnalyticsComponent =
    ComponentRegistrar.getComponent(GoogleAnalyticsComponent.NAME) as GoogleAnalyticsComponent

fun gaTag(): GAFeature {
    return GAFeature()
}

fun gaTag(trackerId: String): GAFeature {
    return GAFeature(trackerId)
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun getGoogleAnalyticsTracker(trackerId: String): Tracker? {
    return component().trackers[trackerId]
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun getMainGoogleAnalyticsTracker(): Tracker? {
    val component = component()
    return component.mainTrackerId?.let { component.trackers[it] }
}
