/*
 * Keeps one Tracker per tracker id and creates each with advertising id collection enabled. init
 * registers every id from a string array resource. The first id ever added becomes the main
 * tracker id.
 */
package com.gardenor.analytics

import android.content.Context
import androidx.collection.ArrayMap
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.gardenor.analytics.components.Component
import com.gardenor.analytics.ga.R

class GoogleAnalyticsComponent : Component {
    override val name: String
        get() = NAME

    internal val trackers = ArrayMap<String, Tracker>()
    internal var mainTrackerId: String? = null
        private set

    internal fun addTrackerId(context: Context, trackerId: String) {
        if (mainTrackerId == null) {
            mainTrackerId = trackerId
        }
        // Adding an existing id replaces its tracker with a new one, while mainTrackerId keeps its
        // first value.
        trackers[trackerId] = GoogleAnalytics.getInstance(context).newTracker(trackerId).apply {
            enableAdvertisingIdCollection(true)
        }
    }

    override fun init(context: Context) {
        context.resources.getStringArray(R.array.core_analytics_ga_trackers).forEach {
            addTrackerId(context, it)
        }
    }

    companion object {
        const val NAME = "GoogleAnalytics"
    }
}
