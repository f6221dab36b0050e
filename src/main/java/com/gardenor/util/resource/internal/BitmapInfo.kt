/*
 * Holds an image's dimensions, byte size, compression format and EXIF orientation, and checks them
 * against a Limits object.
 */
package com.gardenor.util.resource.internal

import android.graphics.Bitmap

data class BitmapInfo(
	var width: Int,
	var height: Int,
	var fileSize: Long,
	var format: Bitmap.CompressFormat?,
	var orientation: Int = androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL,
) {
	val maxSize
		get() = maxOf(width, height)

	fun fitsMinSize(limits: Limits): Boolean =
		width >= limits.minSize.width && height >= limits.minSize.height

	fun fitsMaxSize(limits: Limits): Boolean =
		maxSize <= limits.maxSize

	fun fitsMaxFileSize(limits: Limits): Boolean =
		fileSize <= limits.maxFileSize

	/**
	 * An empty format list accepts every format, including a null one.
	 */
	fun hasCorrectFormat(limits: Limits): Boolean =
		limits.formats.isEmpty() || limits.formats.contains(format)

	/**
	 * Combines the max-size, file-size and format checks; fitsMinSize is not part of this result.
	 */
	fun fitsRequirements(limits: Limits): Boolean =
		fitsMaxSize(limits) &&
		fitsMaxFileSize(limits) &&
		hasCorrectFormat(limits)
}
