/*
 * Forwards non-blank text to the TagConfig logger, if one is set.
 */
@file:JvmName("AnalyticsUtil")

package com.gardenor.analytics

fun logForAnalytics(info: String?) {
    if (!info.isNullOrBlank()) {
        TagConfig.logging?.log(info)
    }
}
