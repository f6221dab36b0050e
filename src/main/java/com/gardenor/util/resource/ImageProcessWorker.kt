/*
 * Resolves an input URI to a readable file, post-processes it using the job's input data and
 * reports the canonical output path under outputFilePath. A direct, existing and readable file
 * path is preferred; otherwise toCachedFile supplies the file.
 */
package com.gardenor.util.resource

import android.content.Context
import android.net.Uri

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.gardenor.util.network.toFilePath

import java.io.File

internal class ImageProcessWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    override fun doWork(): Result {
        val inputUri = inputData.getString("inputUri")?.let { Uri.parse(it) }
        // A missing URI or an unresolvable file ends in success with no output path rather than
        // failure.
        if (inputUri == null) {
            return Result.success()
        }
        val inputFile = inputUri
            .toFilePath(context = applicationContext)
            ?.let(::File)?.takeIf { it.exists() && it.canRead() }
            ?: inputUri.toCachedFile(context = applicationContext)
        if (inputFile == null) {
            return Result.success()
        }
        val outputFile = postProcessImage(context = applicationContext, inputFile = inputFile, data = inputData)

        return Result.success(
            Data.Builder()
                .putString("outputFilePath", outputFile.canonicalPath)
                .build()
        )
    }

}
