package com.gardenor.core.player.utils

import oc.c_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object ReadableFormat {
    private val minSecDurationFormat by lazy { SimpleDateFormat("m:ss", Locale.getDefault()) }

    /**
     * t() is read as milliseconds and shown as minutes with two-digit seconds.
     */
    fun minuteSecond(duration: c_2): String {
        return minSecDurationFormat.format(Date(duration.t()))
    }
}
