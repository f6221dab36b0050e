/*
 * Post-processes one image in the background on the IO dispatcher. The source is a file path, or,
 * if no path is given, a content URI that is first copied into a cache file. ImageProcessor then
 * processes that source, using Limits built from the same input data. The outcome always finishes
 * as Result.success, with a "success" flag, an optional error code and the output path, under keys
 * that match those read by ImageProcessResultsWorker.
 */
package com.gardenor.util.resource.internal

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.gardenor.util.application.findBestCacheDir
import com.gardenor.util.io.safeCopyTo
import com.gardenor.util.resource.ImageProcessResult
import com.gardenor.util.work.inputData
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImageProcessWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    companion object {
        private const val TAG = "ImageProcessWorker"
        private const val RESULT_PREFIX = "result_"
        const val EXTRA_INPUT_FILE_PATH = "inputFilePath"
        const val EXTRA_OUTPUT_FILE_PATH = "outputFilePath"
        const val EXTRA_INPUT_URI = "inputUri"
        const val EXTRA_MAX_SIZE = "com.gardenor.core.util.maxSize"
        const val EXTRA_MAX_FILE_SIZE = "com.gardenor.core.util.maxFileSize"
        const val EXTRA_COMPRESS_FORMATS = "com.gardenor.core.util.compressFormats"
        const val EXTRA_MIN_HEIGHT = "com.gardenor.core.util.minHeight"
        const val EXTRA_MIN_WIDTH = "com.gardenor.core.util.minWidth"
    }

    private val inputFilePath: String? by inputData(EXTRA_INPUT_FILE_PATH, null)
    private val inputUri: String? by inputData(EXTRA_INPUT_URI, null)
    private val imageProcessor = ImageProcessor(context)

    @SuppressLint("Recycle")
    private fun Uri.toCachedFile(context: Context, useInternalCache: Boolean = true): File? {
        val resultDir = context.findBestCacheDir(useInternalCache)?.let { dir ->
            if (dir.exists() || dir.mkdirs()) {
                dir
            } else {
                null
            }
        }
        val resultFile = resultDir?.let { File(it, RESULT_PREFIX + UUID.randomUUID()) }
        if (resultFile != null) {
            try {
                context.contentResolver.openInputStream(this)?.let { input ->
                    if (input.safeCopyTo(resultFile)) {
                        return resultFile
                    }
                }
            } catch (e: FileNotFoundException) {
                Log.w(TAG, "Unable to open gallery file for uri $this", e)
            }
        }
        return null
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            // Set only when the source is a temporary copy made here, so only such copies are
            // deleted later.
            var cached = false
            val src = inputFilePath?.let {
                File(it)
            } ?: inputUri?.let {
                it.toUri().toCachedFile(applicationContext)?.also {
                    cached = true
                }
            }
            // Pairs an error code with the file to report: success gives (null, processed file),
            // an error gives (code, original source), and no source at all gives (0, null).
            val (errorCode, result) = if (src != null) {
                when (val processResult = imageProcessor.postProcessImage(src, Limits(inputData))) {
                    is ImageProcessResult.Success -> null to processResult.file
                    is ImageProcessResult.Error -> {
                        processResult.error?.let {
                            Log.w(TAG, it)
                        }
                        processResult.code to src
                    }
                }
            } else {
                0 to null
            }
            // An error returns src as the result, so a cached copy is kept in that case and its
            // path is reported. Resolving canonical files can throw IOException, which yields a
            // null output path while the success flag still follows errorCode.
            return@withContext try {
                // A cached copy of the input is removed unless it is the output itself
                if (cached && src?.canonicalFile != result?.canonicalFile) {
                    src?.delete()
                }
                result?.canonicalPath
            } catch (e: IOException) {
                Log.w(TAG, e)
                null
            }.let { dstPath ->
                if (errorCode == null) {
                    Result.success(
                        Data.Builder()
                            .put("success", true)
                            .put(EXTRA_OUTPUT_FILE_PATH, dstPath)
                            .build()
                    )
                } else {
                    // Failures still finish as Result.success, carrying success=false and the
                    // error code in the output data.
                    Result.success(
                        Data.Builder()
                            .put("success", false)
                            .put("errorCode", errorCode)
                            .put(EXTRA_OUTPUT_FILE_PATH, dstPath)
                            .build()
                    )
                }
            }
        }
    }
}
