/*
 * Describes one business (purchase) event and sends it through GameAnalyticsTracker when tag is
 * called. When viaStore is set, it uses the call that carries a receipt. The type and identifiers
 * are fixed at construction from the constructor values.
 */
package com.gardenor.analytics.gameanalytics.event

import com.gardenor.analytics.TagConfig
import com.gardenor.analytics.logging.log
import ia.IdentifierFactory
import ia.Identifiers
import java.io.IOException
import v2.GameAnalyticsTracker

data class GameAnalyticsBusinessEventTag @JvmOverloads constructor(
    private val currency: String,
    private val amount: Int,
    private val itemType: String,
    private val itemId: String,
    private val cartType: String = "",
    private val viaStore: Boolean = false,
    private val receipt: String? = null,
    private val signature: String? = null
) : GameAnalyticsEventTag {

    override val type: String = "business"
    override val identifiers: Identifiers<*> = IdentifierFactory.create(itemType, itemId, cartType, currency, amount)

    @Throws(IOException::class)
    override fun tag() {
        // With viaStore true, receipt and signature are passed on as given, even when null, along
        // with a fixed store label; otherwise both are ignored.
        if (viaStore) {
            GameAnalyticsTracker.sendBusinessEventWithReceipt(currency, amount, itemType, itemId, cartType, receipt, "google_play", signature)
        } else {
            GameAnalyticsTracker.sendBusinessEvent(currency, amount, itemType, itemId, cartType)
        }

        if (TagConfig.DEBUG) log()
    }
}
