/*
 * Reports how many bytes can still be written at a path, preferring the storage manager's
 * allocatable count on Android O and later and falling back to the path's usable space.
 */
package com.gardenor.util.io

import android.content.Context
import android.os.Build
import android.os.storage.StorageManager
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException

private const val TAG = "FileSystem"

fun Context.getUsableSpace(path: File): Long {
    return try {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                // If the storage manager service is unavailable, the elvis falls back to the
                // path's usable space.
                ContextCompat.getSystemService(this, StorageManager::class.java)?.run {
                    getAllocatableBytes(getUuidForPath(path))
                } ?: path.usableSpace
            }
            else -> {
                path.usableSpace
            }
        }
    } catch (e: IOException) {
        Log.w(TAG, "Unable to get usable space on device", e)
        // A failure reports zero, the same value as a full volume.
        0L
    } catch (e: SecurityException) {
        Log.w(TAG, "Unable to get usable space on device", e)
        0L
    }
}
