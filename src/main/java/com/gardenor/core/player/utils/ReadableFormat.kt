package com.gardenor.core.player.utils

import org.threeten.bp.Duration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object ReadableFormat {
    private val minSecDurationFormat by lazy { SimpleDateFormat("m:ss", Locale.getDefault()) }

    /**
     * The duration is shown as minutes with two-digit seconds.
     */
    fun minuteSecond(duration: Duration): String {
        return minSecDurationFormat.format(Date(duration.toMillis()))
    }
}
