/*
 * Bridges an image-capture screen and background processing. The capture input is read from saved
 * state. init() asks observers to launch the capture intent or signals an error, and
 * processResult() passes the activity result to onImageAcquisitionActivityResult and publishes the
 * returned work id. Each event flow is a MutableSharedFlow with no replay, so observers must
 * already be collecting when init() or processResult() runs, or the event is dropped.
 */
package com.gardenor.util.resource.internal

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.gardenor.util.coroutines.call
import com.gardenor.util.resource.ImageCaptureInput
import com.gardenor.util.resource.onImageAcquisitionActivityResult
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class ImageCaptureForwardingViewModel(
    application: Application,
    handle: SavedStateHandle
) : AndroidViewModel(application) {
    private val input: ImageCaptureInput? = handle.get("com.gardenor.core.util.INPUT")

    internal val workEnquedEvent = MutableSharedFlow<UUID?>()
    internal val errorEvent = MutableSharedFlow<Unit>()
    internal val launchCaptureEvent = MutableSharedFlow<Intent>()

    internal fun init() {
        viewModelScope.launch {
            val info = input?.imageInfo
            if (info == null) {
                errorEvent.call()
            } else {
                launchCaptureEvent.emit(info.intent)
            }
        }
    }

    internal fun processResult(data: Intent?) {
        viewModelScope.launch {
            // Without imageInfo no processing starts, and observers receive a null id.
            val workerId = if (input?.imageInfo != null) {
                getApplication<Application>().onImageAcquisitionActivityResult(input, data)
            } else {
                null
            }
            workEnquedEvent.emit(workerId)
        }
    }
}
