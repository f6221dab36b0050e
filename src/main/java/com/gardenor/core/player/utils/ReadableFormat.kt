package com.gardenor.core.player.utils

import org.threeten.bp.Duration
import java.util.Locale

internal object ReadableFormat {
    /**
     * The duration is shown as minutes with two-digit seconds.
     */
    fun minuteSecond(duration: Duration): String {
        return String.format(Locale.getDefault(), "%d:%02d", duration.toMinutes(), duration.seconds % 60)
    }
}
