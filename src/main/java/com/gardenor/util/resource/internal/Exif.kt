/*
 * Reads and writes the EXIF orientation tag of an image file. A read I/O failure falls back to
 * normal orientation, and a write failure is only logged.
 */
package com.gardenor.util.resource.internal

import android.annotation.SuppressLint
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException

fun File.getExifOrientationAttribute(): Int =
	try {
		ExifInterface(path)
			.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL,
			)
	} catch (ignored: IOException) {
		ExifInterface.ORIENTATION_NORMAL
	}

@SuppressLint("RestrictedApi")
fun File.setExifOrientationAttribute(
	value: Int
) {
	try {
		ExifInterface(path).apply {
			setAttribute(
				ExifInterface.TAG_ORIENTATION,
				value.toString(),
			)
			// Without this call the new tag stays in memory and the file on disk is unchanged.
			saveAttributes()
		}
	} catch (e: IOException) {
		Log.w("Exif", "Unable to set exif orientation", e)
	}
}
