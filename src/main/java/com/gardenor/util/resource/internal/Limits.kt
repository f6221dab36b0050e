/*
 * Turns WorkManager input Data into image limits and picks the single output format the processor
 * encodes with.
 */
package com.gardenor.util.resource.internal

import android.graphics.Bitmap
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.util.Size
import androidx.work.Data
import java.util.EnumSet

private const val MAX_SIZE_KEY = "com.gardenor.core.util.maxSize"
private const val MIN_WIDTH_KEY = "com.gardenor.core.util.minWidth"
private const val MIN_HEIGHT_KEY = "com.gardenor.core.util.minHeight"
private const val MAX_FILE_SIZE_KEY = "com.gardenor.core.util.maxFileSize"
private const val COMPRESS_FORMATS_KEY = "com.gardenor.core.util.compressFormats"

private fun Bitmap.CompressFormat.isWebP(): Boolean {
    return if (SDK_INT >= Build.VERSION_CODES.R) {
        this == Bitmap.CompressFormat.WEBP || this == Bitmap.CompressFormat.WEBP_LOSSY || this == Bitmap.CompressFormat.WEBP_LOSSLESS
    } else {
        this == Bitmap.CompressFormat.WEBP
    }
}

/**
 * Ranks the candidate formats, with earlier entries preferred; on R and later the WebP entry is
 * WEBP_LOSSY.
 */
private val FORMATS_BY_SIZE = if (SDK_INT >= Build.VERSION_CODES.R) {
    setOf(
        Bitmap.CompressFormat.JPEG,
        Bitmap.CompressFormat.WEBP_LOSSY,
        Bitmap.CompressFormat.PNG,
    )
} else {
    setOf(
        Bitmap.CompressFormat.JPEG,
        Bitmap.CompressFormat.WEBP,
        Bitmap.CompressFormat.PNG,
    )
}

/**
 * An empty set gives JPEG and a single format is used as given. With several, every WebP variant
 * counts as the platform's lossy WebP and the earliest entry in FORMATS_BY_SIZE wins, so PNG plus
 * WEBP_LOSSLESS gives WEBP_LOSSY on R and later.
 */
private fun EnumSet<Bitmap.CompressFormat>.findBestFormat(): Bitmap.CompressFormat {
    return when (size) {
        0 -> Bitmap.CompressFormat.JPEG
        1 -> Bitmap.CompressFormat.values().first { it in this }
        else -> map { if (it.isWebP()) if (SDK_INT >= Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP else it }
            .minByOrNull { FORMATS_BY_SIZE.indexOf(it) }
            ?: first()
    }
}

/**
 * Reads enum constant names; a missing key gives an empty set, and an unknown name makes valueOf
 * throw.
 */
private fun Data.formatsFrom(): EnumSet<Bitmap.CompressFormat> {
    val formats = EnumSet.noneOf(Bitmap.CompressFormat::class.java)
    val stringFormats = getStringArray(COMPRESS_FORMATS_KEY)
    stringFormats?.forEach { formats.add(Bitmap.CompressFormat.valueOf(it)) }
    return formats
}

data class Limits(
    val maxSize: Int,
    val minSize: Size,
    val maxFileSize: Long,
    val formats: EnumSet<Bitmap.CompressFormat>
) {
    /**
     * Computed once from formats when the object is built.
     */
    val minFormat: Bitmap.CompressFormat = formats.findBestFormat()

    /**
     * A missing key leaves that limit open: no maximum side or file length, a 0x0 minimum, and
     * JPEG through the empty set.
     */
    constructor(options: Data) : this(
        options.getInt(MAX_SIZE_KEY, Int.MAX_VALUE),
        Size(options.getInt(MIN_WIDTH_KEY, 0), options.getInt(MIN_HEIGHT_KEY, 0)),
        options.getLong(MAX_FILE_SIZE_KEY, Long.MAX_VALUE),
        options.formatsFrom()
    )
}
