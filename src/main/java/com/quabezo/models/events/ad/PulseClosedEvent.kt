/*
 * Signals that a pulse ad closed, keeping its originating action event as source.
 */
package com.quabezo.models.events.ad

data class PulseClosedEvent(
        val source: PulseAdActionEvent
)
