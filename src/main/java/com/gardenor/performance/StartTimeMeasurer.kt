/*
 * Picks one start-time strategy by API level and exposes its value through the companion, which
 * throws until onApplicationCreated has been called. On API 28 and up, the process start uptime is
 * read at application creation. On 24 to 27 it is read on each access, and below that the provider
 * class-load time is used.
 */
package com.gardenor.performance

import android.os.Build
import android.os.Process
import android.os.SystemClock
import androidx.annotation.RequiresApi
import java.util.concurrent.TimeUnit

/**
 * StartTimeMeasurer class allows to measure application startup time
 * using the best method regarding device capabilities.
 */
sealed class StartTimeMeasurer {

    companion object {
        val startTime: Long
            get() {
                // check throws IllegalStateException with this message when the flag is unset.
                check(measurer.applicationCreated) { "onApplicationCreated must be called first" }
                return measurer.startTime
            }

        private val measurer: StartTimeMeasurer =
            when {
                // Android P
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Impl28
                // Since Android N
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Impl24
                // Default
                else -> Default
            }

        fun onApplicationCreated() {
            measurer.onApplicationCreated()
        }
    }

    private var applicationCreated = false

    protected abstract val startTime: Long

    open fun onApplicationCreated() {
        applicationCreated = true
    }

    @RequiresApi(Build.VERSION_CODES.N)
    object Impl24 : StartTimeMeasurer() {
        override val startTime: Long
            get() = Process.getStartUptimeMillis()
    }

    @RequiresApi(Build.VERSION_CODES.P)
    object Impl28 : StartTimeMeasurer() {
        private var startTimeMs: Long = 0
        override val startTime: Long
            get() = startTimeMs
        override fun onApplicationCreated() {
            super.onApplicationCreated()
            val startUptimeMillis = Process.getStartUptimeMillis()
            // Example: if uptime is now 200000 and process start is 100000, the 100000 ms gap is
            // at least 60000, so the provider creation time is used instead.
            startTimeMs =
                if (SystemClock.uptimeMillis() - startUptimeMillis >= TimeUnit.MINUTES.toMillis(1))
                // Sanity check, process may be already running. Use content provider creation time instead
                    StartTimeContentProvider.providerCreateMs
                else
                    startUptimeMillis
        }
    }

    object Default : StartTimeMeasurer() {
        override val startTime: Long
            get() = StartTimeContentProvider.providerClassLoadMs
    }
}
