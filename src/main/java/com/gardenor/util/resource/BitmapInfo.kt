/*
 * Holds an image's dimensions, file size and format and checks them against limits read from
 * WorkManager Data. The Data constructor reads the single maxSize key into both width and height.
 * Missing keys become maximum values and a missing format becomes null, so an absent limit always
 * passes.
 */
package com.gardenor.util.resource

import android.graphics.Bitmap

import androidx.work.Data

import kotlin.math.max

private data class BitmapInfo(var width: Int, var height: Int, var fileSize: Long, var format: Bitmap.CompressFormat?) {

    constructor(options: Data) : this(
        width = options.getInt("maxSize", Int.MAX_VALUE),
        height = options.getInt("maxSize", Int.MAX_VALUE),
        fileSize = options.getLong("maxFileSize", Long.MAX_VALUE),
        format = options.getString("compressFormat")?.let { Bitmap.CompressFormat.valueOf(it) }
    )

    /**
     * For example, 1200x800 gives 1200, which fits a limit of 1200 but not 1024.
     */
    val maxSize: Int get() = max(width, height)

    fun fitsSize(limits: BitmapInfo): Boolean {
        return maxSize <= limits.maxSize
    }

    fun fitsFileSize(limits: BitmapInfo): Boolean {
        return fileSize <= limits.fileSize
    }

    fun hasCorrectFormat(limits: BitmapInfo): Boolean {
        // A null limit format accepts every format.
        return limits.format == null || format == limits.format
    }

    fun fitsRequirements(limits: BitmapInfo): Boolean {
        return maxSize <= limits.maxSize
            && fileSize <= limits.fileSize
            && (limits.format == null || format == limits.format)
    }

}
