/*
 * Writes exceptions to Logcat at error level and forwards them to the reporter when one is set.
 */
package com.gardenor.core.crash

import android.util.Log

object EasyCrash {
    var reporter: EasyCrashReporter? = null

    fun logException(tag: String, msg: String, throwable: Throwable) {
        Log.e(tag, msg, throwable)
        reporter?.logException(throwable)
    }
}
