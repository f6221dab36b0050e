package com.gardenor.analytics.logging

/**
 * Receives the free-text analytics logs (see logForAnalytics).
 */
fun interface AnalyticsLogging {
    fun log(message: String)
}
