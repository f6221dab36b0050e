/*
 * Holds ad metadata; fromExoAdEvent fills only skipOffset and adData from an IMA ad event, leaving
 * the other fields null.
 */
package com.gardenor.core.player.model

import com.google.ads.interactivemedia.v3.api.AdEvent
import kotlin.math.roundToInt

class AdMetaData {
    var skipOffset : Int? = null
    var clickThroughUrl : String? = null
    var skipMessage : String? = null
    var skipText : String? = null
    var adData : Map<String, String>? = null

    companion object {
        fun fromExoAdEvent(adMetaEvent: AdEvent): AdMetaData = AdMetaData().apply {
            // Rounds the skip offset to the nearest whole number, so 4.6 becomes 5.
            skipOffset = adMetaEvent.ad.skipTimeOffset.roundToInt()
            adData = adMetaEvent.adData
        }
    }
}
