package com.gardenor.util.resource

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkInfo.State.BLOCKED
import androidx.work.WorkInfo.State.CANCELLED
import androidx.work.WorkInfo.State.ENQUEUED
import androidx.work.WorkInfo.State.FAILED
import androidx.work.WorkInfo.State.RUNNING
import androidx.work.WorkInfo.State.SUCCEEDED
import androidx.work.WorkManager
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Tracks the outcome of an image processing work and gives clients reactive data about its
 * progress and the resulting [File]s. Created with a [WorkInfo.id] or null; if null is passed the
 * live data will emit [ImageProcessingState.Cancel].
 */
data class ImageProcessingResult(val workId: UUID?) {

    /**
     * Instantiate a new [Flow] of the [LiveData] object returned by
     * [ImageProcessingResult.toLiveData]. This allows you to consume the same result without a life
     * cycle component.
     */
    fun toFlow(context: Context): Flow<ImageProcessingState> {
        // Built once per toFlow call, so every collection of the returned flow observes the same
        // LiveData.
        val mutableLiveData = toLiveData(context)
        return channelFlow {
            val observer = Observer<ImageProcessingState> {
                // trySend never suspends; with the conflated buffer a slow collector may see only
                // the latest state, such as Result without the Success before it.
                trySend(it)
                // A terminal state ends the flow, which triggers awaitClose.
                if (it.isTerminal) close()
            }
            // observeForever must be called on the main thread.
            withContext(Dispatchers.Main.immediate) {
                mutableLiveData.observeForever(observer)
            }
            awaitClose {
                //Called once the channel is closed or the collector is cancelled; the observer
                //has to be removed on the main thread.
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    mutableLiveData.removeObserver(observer)
                }
            }
        }.buffer(Channel.CONFLATED)
    }

    fun toLiveData(context: Context): LiveData<ImageProcessingState> {
        return if (workId == null) {
            MutableLiveData(ImageProcessingState.Cancel)
        } else {
            WorkManager.getInstance(context).getWorkInfoByIdLiveData(workId).switchMap {
                when (it?.state) {
                    // A null WorkInfo, meaning no work is known for this id, is reported as a
                    // CANCELLED error with empty output data.
                    null, CANCELLED, FAILED -> MutableLiveData(
                        ImageProcessingState.Error(
                            it?.state ?: CANCELLED,
                            it?.outputData ?: Data.EMPTY
                        )
                    )
                    RUNNING, ENQUEUED, BLOCKED -> MutableLiveData(ImageProcessingState.Processing)
                    SUCCEEDED -> {
                        // A missing path array counts as no files, which ends in Cancel.
                        val outputPath =
                            it.outputData.getStringArray("com.gardenor.core.util.image.outputFilePaths")
                                ?: emptyArray()
                        val files = outputPath.map { path -> File(path) }
                        // Success is emitted before the terminal state so LiveData observers get
                        // the files first.
                        liveData<ImageProcessingState> {
                            emit(ImageProcessingState.Success(files))
                            if (files.isEmpty()) {
                                emit(ImageProcessingState.Cancel)
                            } else {
                                emit(ImageProcessingState.Result(files))
                            }
                        }
                    }
                }
            }
        }
    }
}
