/*
 * Adds a Criteo bid to an Ad Manager request. completeRequest suspends until Criteo answers for
 * the given ad unit, then returns the same builder, enriched when a bid came back.
 */
package com.gardenor.core.ads.criteo.adapters

import com.criteo.publisher.Bid
import com.criteo.publisher.BidResponseListener
import com.criteo.publisher.Criteo
import com.criteo.publisher.model.AdUnit
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.gardenor.core.ads.google.dfp.adapters.EasyAdRequestAdapter
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class EasyCriteoRequestAdapter(private val adUnit: AdUnit) : EasyAdRequestAdapter {
    @Suppress("SENSELESS_COMPARISON")
    override suspend fun completeRequest(adRequestBuilder: AdManagerAdRequest.Builder, args: EasyDfpArgs): AdManagerAdRequest.Builder =
        suspendCoroutine { continuation ->
            Criteo.getInstance().loadBid(adUnit, object : BidResponseListener {
                override fun onResponse(bid: Bid?) {
                    if (bid != null) {
                        Criteo.getInstance().enrichAdObjectWithBid(adRequestBuilder, bid)
                    }
                    // Resumed on every response, with or without a bid, so the request goes ahead
                    // unenriched rather than staying suspended.
                    continuation.resume(adRequestBuilder)
                }
            })
        }
}
