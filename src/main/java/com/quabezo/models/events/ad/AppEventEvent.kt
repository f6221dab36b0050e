/*
 * Sealed set of named app events with info, each tied to either a native-ad action or a banner
 * load event.
 */
package com.quabezo.models.events.ad

sealed interface AppEventEvent {
    val name: String
    val info: String

    data class Native(override val name: String, override val info: String, val event: NativeAdActionEvent) : AppEventEvent
    data class Banner(override val name: String, override val info: String, val event: BannerLoadEvent) : AppEventEvent
}
