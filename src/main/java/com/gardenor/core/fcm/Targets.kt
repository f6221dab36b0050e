/*
 * Loads bitmaps through Glide synchronously, blocking the caller until each request finishes, and
 * records every submitted request. Callers load through the Context extensions, then call
 * clearTargets once to release all recorded requests.
 */
package com.gardenor.core.fcm

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.FutureTarget
import java.util.concurrent.ExecutionException

internal class Targets {

    companion object {
        private const val TAG = "Targets"
    }

    /**
     * Targets are added before get, so failed requests are also released by clearTargets.
     */
    private val targets = mutableListOf<FutureTarget<Bitmap>>()

    fun Context.loadBitmapSync(url: String?): Bitmap? {
        return Glide.with(this).asBitmap().load(url).loadBitmapSync()
    }

    fun Context.loadBitmapSync(@DrawableRes resId: Int): Bitmap? {
        return Glide.with(this).asBitmap().load(resId).loadBitmapSync()
    }

    // blocks until the request completes
    private fun RequestBuilder<Bitmap>.loadBitmapSync(): Bitmap? {
        return try {
            val target: FutureTarget<Bitmap> = submit()
            targets.add(target)
            target.get()
        }
        catch (e: ExecutionException) {
            // A failed load is logged and yields null; other exceptions propagate to the caller.
            Log.w(TAG, e)
            null
        }
    }

    fun clearTargets(context: Context) {
        for (target in targets) {
            Glide.with(context).clear(target)
        }
    }
}
