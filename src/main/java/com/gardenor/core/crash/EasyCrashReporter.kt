package com.gardenor.core.crash

/**
 * Forwards caught exceptions to a crash reporting service.
 */
fun interface EasyCrashReporter {
    fun logException(throwable: Throwable)
}
