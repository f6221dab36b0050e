/*
 * Contract for event tags: a type label, identifiers, and tag to send.
 */
package com.gardenor.analytics.gameanalytics.event

import ia.Identifiers
import java.io.IOException

interface GameAnalyticsEventTag {

    val type: String
    val identifiers: Identifiers<*>

    @Throws(IOException::class)
    fun tag()
}
