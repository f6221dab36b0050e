/*
 * Shrinks and re-encodes an image file until it meets the given Limits, and returns the untouched
 * file when it already does. postProcessImage reads only the header into a BitmapInfo, rejects
 * images below the minimum size, and then works on a copy in the cache dir. tailorToSize,
 * tailorToFileSize and tailorToFormat run in that order, each only while its limit still fails.
 * They share one mutable BitmapInfo and one decoded Bitmap, and each step writes the new
 * dimensions, format and length back into info for the next check.
 */
package com.gardenor.util.resource.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.annotation.WorkerThread
import androidx.core.graphics.scale
import com.gardenor.util.application.findBestCacheDir
import com.gardenor.util.io.safeCopyTo
import com.gardenor.util.resource.ImageProcessError
import com.gardenor.util.resource.ImageProcessResult
import com.gardenor.util.resource.calculateInSampleSize
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.math.max

internal class ImageProcessor(
    private val context: Context
) {
    /**
     * On P and later this is integer division: 5000 px against a 2000 px limit gives 2, so the
     * decoded 2500 px bitmap still exceeds the limit and tailorToSize scales it further.
     */
    private fun computeSampleSize(
        info: BitmapInfo,
        limits: Limits
    ): Int {
        return if (SDK_INT < Build.VERSION_CODES.P) {
            calculateInSampleSize(info.maxSize, info.maxSize, limits.maxSize, limits.maxSize)
        } else {
            info.maxSize / limits.maxSize
        }
    }

    /**
     * Returns a uniquely named copy in the cache dir, creating the dir if needed. Returns null
     * when no dir is usable or the copy fails, which the caller reports as IO_ERROR.
     */
    private fun copyFile(imageFile: File): File? {
        val dir = context.findBestCacheDir()?.let { if (it.exists() || it.mkdirs()) it else null }
            ?: return null
        val copyFile = File(dir, POSTPROCESS_PREFIX + UUID.randomUUID())
        return if (imageFile.safeCopyTo(copyFile)) copyFile else null
    }

    /**
     * True only for a non-JPEG target with a 90, 180 or 270 degree tag; the turn is then put into
     * the pixels instead of being kept as a tag.
     */
    private fun needsRotation(format: Bitmap.CompressFormat, orientation: Int): Boolean =
        format != Bitmap.CompressFormat.JPEG && PROBLEMATIC_ORIENTATIONS.contains(orientation)

    private fun resizeAndRotate(bitmap: Bitmap, orientation: Int, dstWidth: Int, dstHeight: Int): Bitmap {
        // Rotation of non-JPEG files is unsupported...

        val width = bitmap.width
        val height = bitmap.height

        val matrix = Matrix()
        // The scale is applied first and the rotation after it, so 90 or 270 degrees swaps the
        // sides: 400x300 scaled to 200x150 comes out as 150x200.
        matrix.setScale(dstWidth / bitmap.width.toFloat(), dstHeight / bitmap.height.toFloat())

        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        }

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
    }

    /**
     * Scales both sides by ratio and truncates, so 4000x3000 at 0.25 gives 1000x750. It then
     * writes the result in minFormat at quality 90 and records the length, format and size in
     * info; a ratio of 1.0 only re-encodes.
     */
    private fun resizeToRatio(inBitmap: Bitmap, outFile: File, info: BitmapInfo, limits: Limits, ratio: Double): Bitmap {
        val height = (inBitmap.height * ratio).toInt()
        val width = (inBitmap.width * ratio).toInt()

        val outBitmap = if (needsRotation(limits.minFormat, info.orientation)) {
            // We resize + rotate the image before saving it
            val rotatedBitmap = resizeAndRotate(inBitmap, info.orientation, width, height)
            // The turn is now in the pixels, so the tag written below must say normal or the image
            // would be rotated twice.
            info.orientation = ExifInterface.ORIENTATION_NORMAL
            rotatedBitmap
        } else {
            inBitmap.scale(width, height, false)
        }

        outFile.outputStream().use { outBitmap.compress(limits.minFormat, COMPRESS_QUALITY, it) }

        // The input is freed only when scaling produced a new bitmap, since the caller goes on
        // with the returned one.
        if (inBitmap != outBitmap) {
            inBitmap.recycle()
        }

        outFile.setExifOrientationAttribute(info.orientation)
        info.format = limits.minFormat
        info.fileSize = outFile.length()
        info.width = width
        info.height = height
        return outBitmap
    }

    private fun tailorToFileSize(
        inBitmap: Bitmap?,
        outFile: File,
        resized: Boolean,
        info: BitmapInfo,
        limits: Limits
    ): Bitmap {
        var outBitmap = inBitmap ?: outFile.toBitmap(1)

        // Without a prior resize the file may still be in its source format, and re-encoding to
        // minFormat alone can be enough while keeping full resolution. After tailorToSize the file
        // is already in minFormat, so only shrinking helps.
        if (!resized) {
            val format = limits.minFormat
            if (!info.hasCorrectFormat(limits)) {
                tailorToFormat(outBitmap, outFile, info, format)
                if (info.fitsMaxFileSize(limits)) {
                    return outBitmap
                }
            }
        }

        while (!info.fitsMaxFileSize(limits)) {
            // Each pass scales both sides by the limit over the current length times 0.8:
            // 1,000,000 against 2,500,000 bytes gives 0.32. The loop repeats on the new length
            // until it fits.
            outBitmap = resizeToRatio(
                outBitmap,
                outFile,
                info,
                limits,
                limits.maxFileSize.toDouble() / (info.fileSize) * 4.0 / 5.0
            )
            info.fileSize = outFile.length()
        }

        return outBitmap
    }

    /**
     * Re-encodes the given bitmap, or a full-resolution decode of outFile, at quality 90. It then
     * records the new length and format and writes the orientation tag again.
     */
    private fun tailorToFormat(
        inBitmap: Bitmap?,
        outFile: File,
        info: BitmapInfo,
        format: Bitmap.CompressFormat,
    ) {
        val outBitmap = inBitmap ?: outFile.toBitmap(1)
        val stream = outFile.outputStream()
        stream.use { outBitmap.compress(format, COMPRESS_QUALITY, it) }

        info.fileSize = outFile.length()
        info.format = format
        outFile.setExifOrientationAttribute(info.orientation)
    }

    private fun tailorToSize(
        inBitmap: Bitmap?,
        outFile: File,
        info: BitmapInfo,
        limits: Limits
    ): Bitmap {
        // If the subsampled bitmap already fits, it is only re-encoded at ratio 1.0; otherwise the
        // largest side is scaled to maxSize, so 2500 px against 2000 px gives 0.8.
        val outBitmap = inBitmap ?: outFile.toBitmap(computeSampleSize(info, limits))

        val size = max(outBitmap.width, outBitmap.height)
        return if (size <= limits.maxSize) {
            info.width = outBitmap.width
            info.height = outBitmap.height
            resizeToRatio(outBitmap, outFile, info, limits, 1.0)
        } else {
            resizeToRatio(outBitmap, outFile, info, limits, limits.maxSize.toDouble() / size.toDouble())
        }
    }

    /**
     * inSampleSize 1 decodes at full resolution; larger values skip pixels in both directions.
     */
    private fun File.toBitmap(inSampleSize: Int): Bitmap {
        return if (SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(this)) { decoder, _, _ ->
                decoder.setTargetSampleSize(inSampleSize)
            }
        } else {
            BitmapFactory.decodeFile(canonicalPath, BitmapFactory.Options().also { it.inSampleSize = inSampleSize })
        }
    }

    @WorkerThread
    fun postProcessImage(
        imageFile: File,
        limits: Limits,
    ): ImageProcessResult {

        if (!imageFile.exists() || !imageFile.canRead()) {
            val ex = IllegalArgumentException("File $imageFile is invalid")
            return ImageProcessResult.Error(imageFile, ImageProcessError.INVALID_FILE, ex)
        }

        return try {
            var resized = false
            var outBitmap: Bitmap? = null

            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imageFile.canonicalPath, options)

            val info = BitmapInfo(
                width = options.outWidth,
                height = options.outHeight,
                fileSize = imageFile.length(),
                format = MimeType(options.outMimeType).toCompressFormat(COMPRESS_QUALITY),
                orientation = imageFile.getExifOrientationAttribute()
            )

            // A too-small image cannot be fixed by shrinking, so it fails at once; an image
            // meeting every limit returns the original and nothing is copied.
            if (!info.fitsMinSize(limits)) {
                return ImageProcessResult.Error(imageFile, ImageProcessError.INVALID_SIZE)
            } else if (info.fitsRequirements(limits)) {
                return ImageProcessResult.Success(imageFile)
            }

            val outFile = copyFile(imageFile)
                ?: return ImageProcessResult.Error(
                    imageFile,
                    ImageProcessError.IO_ERROR,
                    IOException("Unable to copy file $imageFile for processing")
                )

            // Size comes first because it also re-encodes to minFormat and lowers the length; the
            // later steps re-check info and are skipped if already met.
            if (!info.fitsMaxSize(limits)) {
                // 1. Reduce the image size to the maxSize requirement, if applicable
                resized = true
                outBitmap = tailorToSize(outBitmap, outFile, info, limits)
            }

            if (!info.fitsMaxFileSize(limits)) {
                // 2. If file size is too large, shrink the image until it fits the maxFileSize requirement
                // We start from an available Bitmap, or decode the output file
                outBitmap = tailorToFileSize(outBitmap, outFile, resized, info, limits)
            }

            if (!info.hasCorrectFormat(limits)) {
                // 3. Convert format, if it still doesn't have a correct one
                tailorToFormat(outBitmap, outFile, info, limits.minFormat)
            }

            if (outBitmap != null && !outBitmap.isRecycled) {
                outBitmap.recycle()
            }

            ImageProcessResult.Success(outFile)
        } catch (ex: Exception) {
            // Any decode, encode or file failure inside the steps is reported as OTHER against the
            // source file.
            ImageProcessResult.Error(imageFile, ImageProcessError.OTHER, ex)
        }
    }

    companion object {
        private const val POSTPROCESS_PREFIX = "postprocess_"
        private const val COMPRESS_QUALITY = 90
        /**
         * Flip and transpose tags are not listed, so they never take the pixel-rotation path.
         */
        private val PROBLEMATIC_ORIENTATIONS =
            intArrayOf(ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270)
    }
}
