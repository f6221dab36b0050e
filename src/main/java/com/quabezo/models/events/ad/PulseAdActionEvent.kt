/*
 * Event naming the ad unit that a pulse ad action applies to.
 */
package com.quabezo.models.events.ad

data class PulseAdActionEvent(
        val adUnit: String
)
