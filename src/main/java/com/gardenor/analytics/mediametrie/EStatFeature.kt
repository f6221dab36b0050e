/*
 * Hands out the two tag builders: audience wraps a serial and custom data in an
 * EStatAudienceBuilder, and streaming passes every argument unchanged to an EstatStreamingBuilder,
 * which does its own setup when constructed.
 */
package com.gardenor.analytics.mediametrie

import player.api.StreamingTag
import com.gardenor.analytics.mediametrie.audience.EStatAudienceBuilder
import com.gardenor.analytics.mediametrie.streaming.EstatStreamingBuilder

class EStatFeature {

    fun audience(
        serial: String,
        customData: String
    ): EStatAudienceBuilder {
        return EStatAudienceBuilder(serial, customData)
    }

    /**
     * Defaults match the builder constructor's defaults; mediaLength and positionCallback have
     * none and must always be supplied.
     */
    fun streaming(
        serial: String,
        mediaName: String? = "Unknown",
        mediaVolume: Int = 100,
        mediaUrl: String? = null,
        mediaLength: Int,
        streamingType: StreamingTag.StreamType? = StreamingTag.StreamType.REPLAY,
        positionCallback: StreamingTag.PositionProvider,
        config: StreamingTag.MediaInfo? = null,
        consentType: StreamingTag.ConsentStatus? = null
    ): EstatStreamingBuilder {
        return EstatStreamingBuilder(
            serial,
            mediaName,
            mediaVolume,
            mediaUrl,
            mediaLength,
            streamingType,
            positionCallback,
            config,
            consentType)
    }

}
