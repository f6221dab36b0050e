package com.gardenor.core.player.mediametrie

import player.api.Player2

/**
 * Consent is a var and can change after creation, while the app serial is fixed.
 */
data class EstatConfig(
        val estatAppSerial: EstatAppSerial,
        var consent: Player2.ConsentStatus2,
)
