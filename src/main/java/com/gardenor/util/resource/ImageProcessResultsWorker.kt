package com.gardenor.util.resource

import android.content.Context

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

internal class ImageProcessResultsWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    /**
     * With no collected paths, this still succeeds, returning an empty array.
     */
    override fun doWork(): Result {
        // The single paths of the processing workers arrive here collected into an array
        return Result.success(
            Data.Builder()
                .putStringArray("outputFilePaths", inputData.getStringArray("outputFilePath") ?: emptyArray())
                .build()
        )
    }

}
