/*
 * Content provider used only as a timestamp source: its companion records uptime when the class is
 * loaded, and onCreate records it again. StartTimeMeasurer uses these values as start-time
 * fallbacks. Every data operation throws IllegalStateException through error.
 */
package com.gardenor.performance

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.SystemClock

/**
 * Track application class loading time. This provider is useful to measure application start time
 * on old devices where Process#getStartUptimeMillis is not available.
 */
class StartTimeContentProvider : ContentProvider() {

    companion object {
        val providerClassLoadMs = SystemClock.uptimeMillis()
        /**
         * Holds 0 until onCreate has run.
         */
        var providerCreateMs: Long = 0
            private set
    }

    override fun onCreate(): Boolean {
        providerCreateMs = SystemClock.uptimeMillis()
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        error("Not allowed")
    }

    override fun getType(uri: Uri): String? {
        error("Not allowed")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        error("Not allowed")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        error("Not allowed")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        error("Not allowed")
    }
}
