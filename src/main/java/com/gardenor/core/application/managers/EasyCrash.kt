/*
 * Writes an exception to Logcat at error level, then forwards the throwable to the shared reporter
 * when one is set.
 */
package com.gardenor.core.application.managers

import android.util.Log
import com.gardenor.core.crash.EasyCrashReporter

class EasyCrash {
    companion object {
        public var reporter: EasyCrashReporter? = null

        public fun logException(tag: String, msg: String, throwable: Throwable) {
            Log.e(tag, msg, throwable)
            reporter?.logException(throwable)
        }
    }
}
