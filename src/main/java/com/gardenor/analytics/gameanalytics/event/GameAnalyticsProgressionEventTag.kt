/*
 * Holds a progression event with up to three levels and an optional score. Calling tag sends it
 * through GameAnalyticsTracker, using the score-bearing call only when score is non-null.
 */
package com.gardenor.analytics.gameanalytics.event

import com.gardenor.analytics.TagConfig
import com.gardenor.analytics.logging.log
import ia.IdentifierFactory
import ia.Identifiers
import java.io.IOException
import v2.GameAnalyticsTracker
import v2.ProgressionStatus

data class GameAnalyticsProgressionEventTag @JvmOverloads constructor(
    private val status: ProgressionStatus,
    private val progression01: String,
    private val progression02: String? = null,
    private val progression03: String? = null,
    private val score: Double? = null
) : GameAnalyticsEventTag {

    override val type: String = "progression"
    override val identifiers: Identifiers<*> = IdentifierFactory.create(status, progression01, progression02, progression03, score)

    @Throws(IOException::class)
    override fun tag() {
        score?.let {
            // Null second or third levels are sent as empty strings; the plain call runs only when
            // score is null.
            GameAnalyticsTracker.sendProgressionEventWithScore(status, progression01, progression02 ?: "", progression03 ?: "", it)
        } ?: GameAnalyticsTracker.sendProgressionEvent(status, progression01, progression02 ?: "", progression03 ?: "")

        if (TagConfig.DEBUG) log()
    }
}
