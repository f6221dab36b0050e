package com.gardenor.util.resource

import androidx.work.Data
import androidx.work.WorkInfo
import java.io.File

/**
 * Object containing the result of the processing in different statuses. All subclasses are mutually
 * exclusives.
 *
 * [Cancel] : there was no work to track or the work produced no output file.
 *
 * [Processing] : the work is blocked, enqueued or running.
 *
 * [Error] : the work failed, was cancelled or could not be found.
 *
 * [Success] : process finished with its output files.
 *
 * [Result] : terminal state emitted after [Success] when there is at least one output file.
 */
sealed class ImageProcessingState(val isTerminal: Boolean) {
    object Processing : ImageProcessingState(false)
    data class Success(val files: List<File>) : ImageProcessingState(false)
    /**
     * Result and Cancel are terminal, so toFlow closes after emitting either; Success is not,
     * because Result or Cancel always follows it.
     */
    data class Result(val files: List<File>) : ImageProcessingState(true)
    object Cancel : ImageProcessingState(true)

    /**
     * Error state of the image processing, carrying the final [WorkInfo.State] of the work and its
     * output data. This state is terminal.
     */
    data class Error(val errorState: WorkInfo.State, val outputData: Data) :
        ImageProcessingState(true) {
        /**
         * Null when the key is absent, unlike errorCodes, which falls back to an empty array.
         */
        val outputPaths =
            outputData.getStringArray("com.gardenor.core.util.image.outputFilePaths")
        val errorCodes = outputData.getIntArray("errorCode") ?: intArrayOf()
    }
}
