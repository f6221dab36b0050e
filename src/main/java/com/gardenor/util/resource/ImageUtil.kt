/*
 * Decodes images scaled toward requested dimensions, builds camera and gallery pick intents, and
 * turns an image-pick activity result into chained WorkManager jobs. Every decode overload feeds
 * two source factories into one private inline helper, which uses ImageDecoder on API 28 and up
 * and a two-pass BitmapFactory decode below that; the "exact" variants then stretch that output
 * and recycle the intermediate through Bitmap.use. For acquisition, getImageCaptureIntents filters
 * sources through isImageSourceAvailable, and the caller launches one of the returned intents. It
 * then passes the same ImageIntentInfo and the result Intent to onImageAcquisitionActivityResult,
 * which enqueues per-image workers followed by one merging worker and returns that worker's id for
 * observation.
 */
@file:JvmName("ImageUtil")

package com.gardenor.util.resource

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Picture
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Size
import android.util.SparseArray

import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.EnvironmentCompat
import androidx.lifecycle.LiveData
import androidx.work.ArrayCreatingInputMerger
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import com.gardenor.util.application.declaresPermission
import com.gardenor.util.compat.queryIntentActivitiesCompat
import com.gardenor.util.io.fileProviderAuthority
import com.gardenor.util.resource.internal.ImageProcessResultsWorker
import com.gardenor.util.resource.internal.ImageProcessWorker
import com.gardenor.util.resource.internal.ImageProcessor
import com.gardenor.util.resource.internal.Limits

import java.io.File
import java.nio.ByteBuffer
import java.util.EnumSet
import java.util.UUID

import kotlin.math.min

import kotlinx.coroutines.flow.Flow

/**
 * Source codes double as the keys of the SparseArray returned by getImageCaptureIntents.
 */
const val SOURCE_GALLERY: Int = 0
const val SOURCE_CAMERA: Int = 1

/** An image source: [SOURCE_GALLERY] or [SOURCE_CAMERA]. */
@IntDef(SOURCE_GALLERY, SOURCE_CAMERA)
@Retention(AnnotationRetention.SOURCE)
annotation class ImageSource

const val EXTRA_OUTPUT_FILE_PATHS: String = "com.gardenor.core.util.image.outputFilePaths"

/**
 * Returns a power of two that shrinks both sides while keeping them at least the requested size.
 * For 4000x3000 to 1000x750, the halves are 2000x1500; at 1, 1500 > 750 and 2000 > 1000 give 2; at
 * 2, 750 > 750 fails, so the result is 2 (2000x1500). With the default request sizes it returns 1.
 */
@JvmOverloads
fun calculateInSampleSize(width: Int, height: Int, reqWidth: Int = width, reqHeight: Int = height): Int {
    var inSampleSize = 1

    if (height > reqHeight || width > reqWidth) {
        val halfHeight: Int = height / 2
        val halfWidth: Int = width / 2

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
            inSampleSize *= 2
        }
    }

    return inSampleSize
}
/**
 * Unlike calculateInSampleSize, the result is a plain integer ratio, not a power of two, and uses
 * the smaller ratio. For 4000x3000 to 1000x1000 it is min(4, 3) = 3. A source smaller than the
 * target gives 0, raised to 1. A zero target dimension throws ArithmeticException.
 */
@RequiresApi(Build.VERSION_CODES.P)
internal fun calculateSampleSize(info: ImageDecoder.ImageInfo, dstWidth: Int, dstHeight: Int) =
    min(info.size.width / dstWidth, info.size.height / dstHeight).coerceAtLeast(1)
/**
 * Order used when no sources are passed: camera first, then gallery.
 */
private val ALL_SOURCES: IntArray = intArrayOf(SOURCE_CAMERA, SOURCE_GALLERY)
private const val CAMERA_PERM: String = Manifest.permission.CAMERA

private const val CAMERA_PREFIX: String = "camera_"

/**
 * The options object is both input and output and is mutated on both paths. On API 28+,
 * processBitmapOptions runs after the computed sample size, so a positive options.inSampleSize
 * from the caller replaces it.
 */
private inline fun decodeAutoScaledBitmap(sourceFactory: () -> ImageDecoder.Source, decodeFactory: (BitmapFactory.Options) -> Bitmap?, options: BitmapFactory.Options, dstWidth: Int, dstHeight: Int): Bitmap? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        ImageDecoder.decodeBitmap(sourceFactory()) { decoder, info, _ ->
            decoder.setTargetSampleSize(calculateSampleSize(info, dstWidth, dstHeight))
            processBitmapOptions(options, decoder, info)
        }
    else options.run {
        // Bounds-only pass: decodeFactory returns no bitmap here but fills outWidth and outHeight
        // for the sample-size calculation.
        inJustDecodeBounds = true
        decodeFactory(this)
        inSampleSize = calculateInSampleSize(outWidth, outHeight, dstWidth, dstHeight)
        inJustDecodeBounds = false
        decodeFactory(this)
    }

/**
 * Options sits before the required sizes, so Kotlin callers that skip it must name reqWidth and
 * reqHeight.
 */
@JvmOverloads
fun Context.decodeAutoScaledBitmap(@DrawableRes resId: Int, options: BitmapFactory.Options = BitmapFactory.Options(), reqWidth: Int, reqHeight: Int): Bitmap? =
    decodeAutoScaledBitmap({ ImageDecoder.createSource(resources, resId) },
        { BitmapFactory.decodeResource(resources, resId, it) }, options, reqWidth, reqHeight)

/**
 * Stretches to exactly reqWidth x reqHeight without keeping the aspect ratio. Bitmap.use recycles
 * the intermediate unless createScaledBitmap returned that same instance.
 */
@JvmOverloads
fun Context.decodeExactScaledBitmap(@DrawableRes resId: Int, options: BitmapFactory.Options = BitmapFactory.Options(), reqWidth: Int, reqHeight: Int): Bitmap? =
    decodeAutoScaledBitmap(resId, options, reqWidth, reqHeight)?.use {
        Bitmap.createScaledBitmap(it, reqWidth, reqHeight, false)
    }

/**
 * Enqueues processing through onImageAcquisitionActivityResult and exposes the resulting id as a
 * Flow of states.
 */
fun getAcquiredImages(context: Context, info: ImageIntentInfo, data: Intent?, maxSize: Int = Int.MAX_VALUE, maxFileSize: Long = Long.MAX_VALUE, compressFormat: Bitmap.CompressFormat? = null): Flow<ImageProcessingState> =
    ImageProcessingResult(context.onImageAcquisitionActivityResult(info, data, maxSize, maxFileSize, compressFormat)).toFlow(context)

/**
 * Uses the external cache only when it exists and is mounted, otherwise the internal cache, inside
 * an "images" subfolder. Returns null if no directory can be made. The image file itself is not
 * created here; the camera app writes it through the URI.
 */
fun Context.getCameraIntent(): ImageIntentInfo? {
    val dir = (getExternalCacheDir()?.let { if (it.exists() && EnvironmentCompat.getStorageState(it) == Environment.MEDIA_MOUNTED) it else null }
        ?: cacheDir)?.takeIf { it.exists() }?.let {
        File(it, "images").let { dir ->
            if (dir.exists() || dir.mkdirs()) dir else null
        }
    } ?: return null
    val imageFile = File(dir, CAMERA_PREFIX + UUID.randomUUID())

    // getUriForFile throws IllegalArgumentException if the provider for this authority does not
    // cover the chosen cache directory.
    val uri = FileProvider.getUriForFile(this, fileProviderAuthority, imageFile)
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, uri)

    // The FileProvider URI is unreadable to other apps by default, so every activity that can
    // handle the capture intent gets read and write access.
    val resInfoList = packageManager.queryIntentActivitiesCompat(intent, PackageManager.MATCH_DEFAULT_ONLY)
    for (info in resInfoList) {
        val packageName = info.activityInfo.packageName
        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    // The file is kept because the result handler reads the photo from info.file, not from the
    // result Intent.
    return ImageIntentInfo(SOURCE_CAMERA, intent, file = imageFile)
}

@JvmOverloads
@SuppressLint("WrongConstant") // We added multiple Intent flags
fun getGalleryIntent(multiple: Boolean = false): ImageIntentInfo =
    ImageIntentInfo(SOURCE_GALLERY, Intent(Intent.ACTION_OPEN_DOCUMENT)
        // To pick multiple images from gallery
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        // To make the granted URI permission persistable
        .addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        .setType("image/*")
    )

/**
 * Sources the device cannot serve are skipped, as is a camera whose directory setup failed, so the
 * array may be empty. A repeated source overwrites its earlier entry. Because sources is a vararg,
 * Kotlin callers must name multiple.
 */
@JvmOverloads
@SuppressLint("WrongConstant")
fun Context.getImageCaptureIntents(@ImageSource vararg sources: Int, multiple: Boolean = false): SparseArray<ImageIntentInfo> {
    val actualSources = if (sources.isEmpty()) ALL_SOURCES else sources
    val result = SparseArray<ImageIntentInfo>()

    for (source in actualSources) {
        if (!isImageSourceAvailable(source)) continue

        val intentInfo = when (source) {
            SOURCE_CAMERA -> getCameraIntent()
            SOURCE_GALLERY -> getGalleryIntent(multiple = multiple)
            else -> null
        } ?: continue

        result.put(intentInfo.source, intentInfo)
    }

    return result
}

/**
 * Lazy view over ClipData; itemCount is re-read on every step, and next() past the end throws
 * NoSuchElementException.
 */
private fun getItems(clipData: ClipData): Sequence<ClipData.Item> = object : Sequence<ClipData.Item> {
    override fun iterator(): Iterator<ClipData.Item> = object : Iterator<ClipData.Item> {
        private var index: Int = 0
        override fun hasNext(): Boolean = index < clipData.itemCount
        override fun next(): ClipData.Item {
            if (index >= clipData.itemCount)
                throw NoSuchElementException()
            return clipData.getItemAt(index++)
        }
    }
}
@JvmOverloads
fun getLiveAcquiredImages(context: Context, info: ImageIntentInfo, data: Intent?, maxSize: Int = Int.MAX_VALUE, maxFileSize: Long = Long.MAX_VALUE, compressFormat: Bitmap.CompressFormat? = null): LiveData<ImageProcessingState> =
    ImageProcessingResult(context.onImageAcquisitionActivityResult(info, data, maxSize, maxFileSize, compressFormat)).toLiveData(context)

/**
 * Launching ACTION_IMAGE_CAPTURE throws SecurityException when the app declares CAMERA but lacks
 * the grant. So the camera counts as available only before API 23, when the permission is not
 * declared, or when it is granted.
 */
fun Context.isImageSourceAvailable(@ImageSource source: Int): Boolean = when (source) {
    SOURCE_CAMERA -> Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(packageManager) != null
            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || !declaresPermission(CAMERA_PERM)
            || ContextCompat.checkSelfPermission(this, CAMERA_PERM) != PackageManager.PERMISSION_DENIED)
    SOURCE_GALLERY -> Intent(Intent.ACTION_OPEN_DOCUMENT)
        .setType("image/*")
        .resolveActivity(packageManager) != null
    else -> false
}
/**
 * A single format becomes a one-element array; null becomes an empty array.
 */
@JvmOverloads
fun Context.onImageAcquisitionActivityResult(info: ImageIntentInfo, data: Intent?, maxSize: Int = Int.MAX_VALUE, maxFileSize: Long = Long.MAX_VALUE, compressFormat: Bitmap.CompressFormat? = null): UUID?
        = onImageAcquisitionActivityResult(ImageCaptureInput(info, maxSize, maxFileSize,
    compressFormats = compressFormat?.let { arrayOf(it) } ?: emptyArray()), data)

/**
 * Input choice: the camera always uses the file stored in the ImageIntentInfo, even if data is
 * null. Otherwise a single data URI wins over ClipData, and ClipData items without a URI are
 * dropped.
 */
fun Context.onImageAcquisitionActivityResult(captureInput: ImageCaptureInput, data: Intent?): UUID? {
    val inputs: Sequence<ImageInput> = when {
        captureInput.imageInfo.source == SOURCE_CAMERA ->
            captureInput.imageInfo.file?.let { sequenceOf(ImageInput.File(it)) } ?: emptySequence()
        data?.data != null -> data.data?.let { sequenceOf(ImageInput.Uri(it)) } ?: emptySequence()
        else -> (data?.clipData?.let(::getItems) ?: emptySequence())
            .map { item -> item.uri }
            .filterNotNull()
            .map { uri -> ImageInput.Uri(uri) }
    }
    // requests is a lazy Sequence, so none() builds at most one throwaway request, and toList()
    // builds the full set again. Each request carries either inputUri or inputFilePath, with the
    // other left null.
    val requests = inputs.map {
        OneTimeWorkRequestBuilder<ImageProcessWorker>().setInputData(Data.Builder()
            .putString("inputUri", (it as? ImageInput.Uri)?.uri?.toString())
            .putString("inputFilePath", (it as? ImageInput.File)?.file?.canonicalPath)
            .putInt("com.gardenor.core.util.maxSize", captureInput.maxSize)
            .putLong("com.gardenor.core.util.maxFileSize", captureInput.maxFileSize)
            .putInt("com.gardenor.core.util.minWidth", captureInput.minSize.width)
            .putInt("com.gardenor.core.util.minHeight", captureInput.minSize.height)
            .putStringArray("com.gardenor.core.util.compressFormats", captureInput.compressFormats.map { fmt -> fmt.name }.toTypedArray())
            .build()
        ).build()
    }
    // Null means nothing was picked, such as a cancelled gallery result with no data.
    if (requests.none()) return null
    // ArrayCreatingInputMerger gathers each image worker's output values into arrays for this
    // final worker.
    val finalWork = OneTimeWorkRequestBuilder<ImageProcessResultsWorker>().setInputMerger(ArrayCreatingInputMerger::class.java).build()
    // Process every image, then merge all of their results
    WorkManager.getInstance(this)
        .beginWith(requests.toList())
        .then(finalWork).enqueue()
    // Callers observe the whole batch through this final worker's id.
    return finalWork.id
}

/**
 * Runs synchronously on the calling thread. Duplicate compress formats collapse in the EnumSet.
 */
@JvmOverloads
@WorkerThread
fun postProcessImage(context: Context, imageFile: File, maxSize: Int = Int.MAX_VALUE, maxFileSize: Long = Long.MAX_VALUE, minSize: Size = Size(0, 0), compressFormats: Array<out Bitmap.CompressFormat> = emptyArray()): ImageProcessResult {
    val processor = ImageProcessor(context)
    return processor.postProcessImage(imageFile, Limits(maxSize, minSize, maxFileSize, EnumSet.noneOf(Bitmap.CompressFormat::class.java).apply { addAll(compressFormats) }))
}
/**
 * Maps BitmapFactory input fields onto the decoder. It then writes the source's colour space, full
 * unsampled size and MIME type back into the out fields, as a BitmapFactory bounds pass would.
 */
@RequiresApi(Build.VERSION_CODES.P)
internal fun processBitmapOptions(options: BitmapFactory.Options, decoder: ImageDecoder, info: ImageDecoder.ImageInfo) {
    decoder.isMutableRequired = options.inMutable
    options.inPreferredColorSpace?.let(decoder::setTargetColorSpace)
    decoder.isUnpremultipliedRequired = !options.inPremultiplied
    // The default inSampleSize is 0, which leaves the decoder's current sample size untouched.
    if (0 < options.inSampleSize)
        decoder.setTargetSampleSize(options.inSampleSize)
    options.outColorSpace = info.colorSpace
    options.outWidth = info.size.width
    options.outHeight = info.size.height
    options.outMimeType = info.mimeType
}
fun Picture.toBitmap(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
/**
 * copyPixelsToBuffer advances the position, so it is reset to 0 to make the pixels readable from
 * the start.
 */
fun Bitmap.toBuffer(): ByteBuffer = ByteBuffer.allocateDirect(rowBytes * height).also { copyPixelsToBuffer(it) }.apply {
    position(0)
}

// Recycles the receiver afterwards, unless the action returned the receiver itself
inline fun <R> Bitmap.use(action: (Bitmap) -> R): R {
    val result = try {
        action(this)
    } catch (e: Throwable) {
        // A failure while recycling is swallowed so that the action's original exception is the
        // one rethrown.
        try {
            if (!isRecycled) recycle()
        } catch (e1: Throwable) { }
        throw e
    }
    // Returning the receiver itself keeps it alive for the caller.
    if (!isRecycled && result != this) recycle()
    return result
}

@JvmOverloads
fun decodeAutoScaledBitmap(path: String, options: BitmapFactory.Options = BitmapFactory.Options(), reqWidth: Int, reqHeight: Int): Bitmap? =
    decodeAutoScaledBitmap({ ImageDecoder.createSource(File(path)) },
        { BitmapFactory.decodeFile(path, it) }, options, reqWidth, reqHeight)

@JvmOverloads
fun decodeExactScaledBitmap(path: String, options: BitmapFactory.Options = BitmapFactory.Options(), reqWidth: Int, reqHeight: Int): Bitmap? =
    decodeAutoScaledBitmap(path, options, reqWidth, reqHeight)?.use {
        Bitmap.createScaledBitmap(it, reqWidth, reqHeight, false)
    }

/**
 * Only data[offset, offset + length) is decoded on both API paths.
 */
@JvmOverloads
fun decodeAutoScaledBitmap(data: ByteArray, offset: Int = 0, length: Int = data.size, options: BitmapFactory.Options = BitmapFactory.Options(), reqWidth: Int, reqHeight: Int): Bitmap? =
    decodeAutoScaledBitmap({ ImageDecoder.createSource(ByteBuffer.wrap(data, offset, length)) },
        { BitmapFactory.decodeByteArray(data, offset, length, it) }, options, reqWidth, reqHeight)

/**
 * A BitmapDrawable's own bitmap is returned, not a copy, so recycling it also affects the
 * drawable. Otherwise the drawable's bounds are overwritten to fit the new bitmap. A negative
 * intrinsic size makes createBitmap throw IllegalArgumentException.
 */
fun Drawable.toBitmap(): Bitmap {
    if (this is BitmapDrawable) return bitmap
    val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}

@JvmOverloads
fun decodeExactScaledBitmap(data: ByteArray, offset: Int = 0, length: Int = data.size, options: BitmapFactory.Options = BitmapFactory.Options(), reqWidth: Int, reqHeight: Int): Bitmap? =
    decodeAutoScaledBitmap(data, offset, length, options, reqWidth, reqHeight)?.use {
        Bitmap.createScaledBitmap(it, reqWidth, reqHeight, false)
    }
