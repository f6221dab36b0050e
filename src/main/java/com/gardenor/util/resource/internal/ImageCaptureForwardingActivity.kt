/*
 * Forwards an image capture request to another activity and reports the outcome to its caller. The
 * view model emits the intent to launch, receives successful capture results, and emits either a
 * work id or an error. The activity then finishes with RESULT_OK and that id under EXTRA_WORK_ID,
 * or with RESULT_CANCELED.
 */
package com.gardenor.util.resource.internal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.gardenor.util.resource.ImageCaptureInput
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageCaptureForwardingActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_WORK_ID = "com.gardenor.core.util.IMAGE_WORK_ID"

        fun getIntent(context: Context, input: ImageCaptureInput): Intent =
            Intent(context, ImageCaptureForwardingActivity::class.java)
                .putExtras(bundleOf("com.gardenor.core.util.INPUT" to input))
                .setData(null)
    }

    private val viewModel by viewModels<ImageCaptureForwardingViewModel>()

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires.
     */
    private val launchImageCapture = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == RESULT_OK) viewModel.processResult(result.data) else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            launch {
                viewModel.workEnquedEvent.collect { uuid ->
                    withContext(Dispatchers.Main.immediate) {
                        setResult(RESULT_OK, Intent().putExtra(EXTRA_WORK_ID, uuid))
                        finish()
                    }
                }
            }

            launch {
                viewModel.errorEvent.collect {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }

            launch {
                viewModel.launchCaptureEvent.collect { intent -> launchImageCapture.launch(intent) }
            }

            // The three collectors are launched first, and init runs only on first creation, so
            // recreation does not restart the capture.
            if (savedInstanceState == null) viewModel.init()
        }
    }
}
