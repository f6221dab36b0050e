/*
 * Pairs the Estat app serial with a consent status that can change.
 */
package com.gardenor.core.player.mediametrie

import player.api.StreamingTag

data class EstatConfig(
        val estatAppSerial: EstatAppSerial,
        var consent: StreamingTag.ConsentStatus,
)
