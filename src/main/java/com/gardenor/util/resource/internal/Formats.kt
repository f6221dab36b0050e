/*
 * Maps between bitmap compression formats and image MIME types in both directions. WebP handling
 * depends on the Android API level.
 */
package com.gardenor.util.resource.internal

import android.graphics.Bitmap
import android.os.Build
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import java.util.NoSuchElementException

/**
 * From API 30 the separate lossless and lossy WebP constants exist, so all three map back to the
 * WebP MIME type.
 */
private val WEBP_FORMATS: Array<Bitmap.CompressFormat> =
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
		arrayOf(
			Bitmap.CompressFormat.WEBP,
			Bitmap.CompressFormat.WEBP_LOSSLESS,
			Bitmap.CompressFormat.WEBP_LOSSY,
		)
	} else {
		arrayOf(Bitmap.CompressFormat.WEBP)
	}

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
@RestrictTo(RestrictTo.Scope.LIBRARY)
fun Bitmap.CompressFormat.getAcceptedMimeTypes(): Array<String> {
	// A format that matches no branch gets an empty array rather than an error.
	return when {
		// JPEG accepts both the standard and the short jpg MIME spelling.
		this == Bitmap.CompressFormat.JPEG -> JPG_MIME_TYPES
		this == Bitmap.CompressFormat.PNG -> arrayOf(PNG_MIME_TYPE)
		WEBP_FORMATS.contains(this) -> arrayOf(WEBP_MIME_TYPE)
		else -> emptyArray()
	}
}

private const val PNG_MIME_TYPE = "image/png"
private val JPG_MIME_TYPES = arrayOf("image/jpeg", "image/jpg")
private const val WEBP_MIME_TYPE = "image/webp"

/**
 * Throws NoSuchElementException for any MIME type other than PNG, the two JPEG spellings or WebP.
 */
fun String.toCompressFormat(quality: Int): Bitmap.CompressFormat {
	return when {
		this == PNG_MIME_TYPE -> Bitmap.CompressFormat.PNG
		this in JPG_MIME_TYPES -> Bitmap.CompressFormat.JPEG
		this == WEBP_MIME_TYPE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// Only a quality of exactly 100 selects lossless; 99 or 80, for example, selects
			// lossy.
			if (quality == 100) {
				Bitmap.CompressFormat.WEBP_LOSSLESS
			} else {
				Bitmap.CompressFormat.WEBP_LOSSY
			}
		} else {
			Bitmap.CompressFormat.WEBP
		}

		else -> throw NoSuchElementException("Unknown image mime type")
	}
}
