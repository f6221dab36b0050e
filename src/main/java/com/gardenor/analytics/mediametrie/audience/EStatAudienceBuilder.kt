/*
 * Sends audience hits through a sink fetched once per builder from PlayerManager for the given
 * serial and custom data.
 */
package com.gardenor.analytics.mediametrie.audience

import player.api.PlaybackListener
import player.api.PlayerManager
import com.gardenor.analytics.isEstatAnalyticsEnabled
import com.gardenor.analytics.TagConfig
import com.gardenor.analytics.logging.log

class EStatAudienceBuilder(serial: String, customData: String) {

    private val audienceTagger: PlaybackListener

    init {
        audienceTagger = PlayerManager.getOrCreateSink(serial, customData)
    }

    @JvmOverloads
    fun sendHit(level1: String, level2: String? = null, level3: String? = null, level4: String? = null) {
        // Only the hit is gated on this flag; the debug log below runs independently of it.
        if (isEstatAnalyticsEnabled) {
            audienceTagger.setMediaInfo(level1, level2, level3, level4)
        }

        if (TagConfig.DEBUG) {
            audienceTagger.log()
        }
    }
}
