/*
 * Joins the design event's components into one colon-separated id and sends it through
 * GameAnalyticsTracker, attaching the value when one is given. Because components is an array,
 * equals and hashCode are written by hand so that two tags with the same contents match.
 */
package com.gardenor.analytics.gameanalytics.event

import com.gardenor.analytics.TagConfig
import com.gardenor.analytics.logging.log
import ia.IdentifierFactory
import ia.Identifiers
import java.io.IOException
import v2.GameAnalyticsTracker

data class GameAnalyticsDesignEventTag(
    private val components: Array<out String>,
    private val value: Double? = null
) : GameAnalyticsEventTag {

    override val type: String = "design"
    override val identifiers: Identifiers<*> = IdentifierFactory.combine(components.asList(), value)

    @Throws(IOException::class)
    override fun tag() {
        // An empty array sends nothing, but the debug log below still runs; components a and b
        // give the id "a:b".
        components.takeIf { it.isNotEmpty() }?.joinToString(":")?.let {
            value?.let { value -> GameAnalyticsTracker.sendDesignEventWithValue(it, value) } ?: GameAnalyticsTracker.sendDesignEvent(it)
        }

        if (TagConfig.DEBUG) log()
    }

    // Compares the array contents rather than the array references
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GameAnalyticsDesignEventTag

        if (!components.contentEquals(other.components)) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = components.contentHashCode()
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
