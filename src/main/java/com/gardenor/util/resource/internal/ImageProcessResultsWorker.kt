/*
 * Combines image results into one final work outcome. The success flags, output paths and error
 * codes are read as arrays. A single false flag makes the whole result a failure that carries both
 * the paths and the codes; otherwise only the paths are passed on.
 */
package com.gardenor.util.resource.internal

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.gardenor.util.work.inputData

internal class ImageProcessResultsWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    companion object {
        const val OPERATION_SUCCESS = "success"
        const val OPERATION_ERROR_CODE = "errorCode"
    }

    private val successes: BooleanArray by inputData(OPERATION_SUCCESS, booleanArrayOf())
    private val outputPaths: Array<String> by inputData(ImageProcessWorker.EXTRA_OUTPUT_FILE_PATH, emptyArray())
    private val errorCodes: IntArray by inputData(OPERATION_ERROR_CODE, intArrayOf())

    override fun doWork(): Result {
        // An empty successes array has no false entry, so missing input counts as success.
        val failed = successes.any { !it }
        return if (failed) {
            Result.failure(
                Data.Builder()
                    .put("com.gardenor.core.util.image.outputFilePaths", outputPaths)
                    .put(OPERATION_ERROR_CODE, errorCodes)
                    .build()
            )
        } else {
            Result.success(
                Data.Builder()
                    .put("com.gardenor.core.util.image.outputFilePaths", outputPaths)
                    .build()
            )
        }
    }
}
