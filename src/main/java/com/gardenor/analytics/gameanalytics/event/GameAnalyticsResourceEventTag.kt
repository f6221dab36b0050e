/*
 * Records a resource gain or spend and sends it through GameAnalyticsTracker. The flow direction
 * comes from the sign of amount, and the magnitude is sent separately.
 */
package com.gardenor.analytics.gameanalytics.event

import com.gardenor.analytics.TagConfig
import com.gardenor.analytics.logging.log
import ia.IdentifierFactory
import ia.Identifiers
import java.io.IOException
import kotlin.math.abs
import v2.GameAnalyticsTracker
import v2.ResourceFlowType

data class GameAnalyticsResourceEventTag(
    private val itemType: String,
    private val currency: String,
    private val id: String,
    private val amount: Int
) : GameAnalyticsEventTag {

    // Positive amounts are gained, all others are spent
    private val flowType: v2.ResourceFlowType = if (amount > 0) v2.ResourceFlowType.Source else v2.ResourceFlowType.Sink
    override val type: String = "resource"
    override val identifiers: Identifiers<*> = IdentifierFactory.create(flowType, itemType, id, currency, amount)

    @Throws(IOException::class)
    override fun tag() {
        // abs turns a spend of -30 into 30 with flow Sink, while identifiers above keep the signed
        // -30; zero also counts as Sink.
        GameAnalyticsTracker.sendResourceEvent(flowType, currency, abs(amount), itemType, id)

        if (TagConfig.DEBUG) log()
    }
}
