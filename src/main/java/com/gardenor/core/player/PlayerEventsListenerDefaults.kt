package com.gardenor.core.player

import com.gardenor.core.player.model.Error
import com.gardenor.core.player.model.QualitySource

/**
 * Default implementations for PlayerEventsListener methods.
 * The Boolean ones return false, the others do nothing.
 */
object PlayerEventsListenerDefaults {
    /** Returns false. */
    @JvmStatic
    fun onModeChanged(listener: PlayerEventsListener, mode: String): Boolean = false

    /** Error reported with a code. */
    @JvmStatic
    fun onErrorWithCode(listener: PlayerEventsListener, code: Int, error: Error) {
        // Default: Does nothing
    }

    /** Ad errors */
    @JvmStatic
    fun onAdError(listener: PlayerEventsListener, error: Error) {
        // Default: Does nothing
    }

    /** Returns false. */
    @JvmStatic
    fun onQualitiesAvailable(listener: PlayerEventsListener, qualities: List<*>, currentIndex: Int): Boolean =
        false

    /** Returns false. */
    @JvmStatic
    fun onQualitySelected(listener: PlayerEventsListener, quality: QualitySource): Boolean = false

    /** Playback errors */
    @JvmStatic
    fun onPlayError(listener: PlayerEventsListener, error: Error) {
        // Default: Does nothing
    }

    /** Generic errors */
    @JvmStatic
    fun onError(listener: PlayerEventsListener, error: Error) {
        // Default: Does nothing
    }
}
