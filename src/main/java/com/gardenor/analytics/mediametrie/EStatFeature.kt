package com.gardenor.analytics.mediametrie

import player.api.Player2
import com.gardenor.analytics.mediametrie.audience.EStatAudienceBuilder
import com.gardenor.analytics.mediametrie.streaming.EstatStreamingBuilder

/**
 * Factory that only forwards its arguments to the builders.
 */
class EStatFeature {

    fun audience(
        serial: String,
        customData: String
    ): EStatAudienceBuilder {
        return EStatAudienceBuilder(serial, customData)
    }

    /**
     * mediaLength and positionCallback are required. The other defaults match
     * EstatStreamingBuilder's own.
     */
    fun streaming(
        serial: String,
        mediaName: String? = "Unknown",
        mediaVolume: Int = 100,
        mediaUrl: String? = null,
        mediaLength: Int,
        streamingType: Player2.StreamType? = Player2.StreamType.REPLAY,
        positionCallback: Player2.PositionProvider,
        config: Player2.MediaInfo2? = null,
        consentType: Player2.ConsentStatus2? = null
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
