package com.gardenor.analytics.mediametrie

import player.api.c_2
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
        streamingType: c_2.i_2 = c_2.i_2.REPLAY,
        positionCallback: c_2.e_2,
        config: c_2.g_2? = null,
        consentType: c_2.b_2? = null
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
