/*
 * Launches image capture through ImageCaptureForwardingActivity and turns its result into an
 * ImageProcessingResult. The work id is read only when the result is OK and an intent came back; a
 * cancelled or empty result gives a null workId.
 */
package com.gardenor.util.resource

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import com.gardenor.util.resource.internal.ImageCaptureForwardingActivity
import java.util.UUID

class CaptureImageContract : ActivityResultContract<ImageCaptureInput, ImageProcessingResult>() {
    override fun createIntent(context: Context, input: ImageCaptureInput) =
        ImageCaptureForwardingActivity.getIntent(context, input)

    @Suppress("DEPRECATION")
    override fun parseResult(resultCode: Int, intent: Intent?) =
        ImageProcessingResult(
            workId = if (resultCode == Activity.RESULT_OK && intent != null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On API 33 and newer the typed overload is used, while older releases fetch
                    // the raw value and cast it, yielding null when the value is not a UUID.
                    intent.getSerializableExtra(
                        "com.gardenor.core.util.IMAGE_WORK_ID",
                        UUID::class.java
                    )
                } else {
                    intent.getSerializableExtra(
                        "com.gardenor.core.util.IMAGE_WORK_ID"
                    ) as? UUID
                }
            else null
        )
}
