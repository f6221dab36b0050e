/*
 * Deletes one ad's downloaded files in the background. doWork reads every download row for the ad
 * id from the immersive content provider and deletes each file path from disk. It broadcasts
 * ACTION_DELETED with the ad id and URL for each file it removes, then deletes the rows. enqueue
 * puts requests under one unique name with APPEND, so deletion jobs run one after another in the
 * order they were enqueued.
 */
package com.gardenor.core.ads.immersive.services

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.gardenor.core.ads.immersive.providers.EasyImmersiveContentProvider
import java.io.File

class EasyImmersiveDeleteWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    private val contentResolver = context.contentResolver
    private val downloadUri = EasyImmersiveContentProvider.getDownloadUri(context)

    override fun doWork(): Result {
        // A missing adId gives -1, which is still used to query and delete rows.
        val adId = inputData.getInt("adId", -1)
        contentResolver.query(downloadUri, arrayOf("url", "path"), "adId = ?", arrayOf(adId.toString()), null)?.use { cursor ->

            val urlColumn = cursor.getColumnIndex("url")
            val pathColumn = cursor.getColumnIndex("path")
            while (cursor.moveToNext()) {
                // Null or blank paths are skipped without a broadcast.
                val path = cursor.getString(pathColumn)?.takeIf(String::isNotBlank)
                if (path != null) {
                    val file = File(path)
                    if (file.delete()) {
                        Log.v(TAG, "Deleted $path")
                        applicationContext.sendBroadcast(Intent(ACTION_DELETED)
                                .putExtra("adId", adId)
                                .putExtra("url", cursor.getString(urlColumn)))
                    } else Log.w(TAG, "Unable to delete file at $path")
                }
            }
        }
        // Rows are removed even when a file could not be deleted; that failure is only logged.
        contentResolver.delete(downloadUri, "adId = ?", arrayOf(adId.toString()))
        Log.v(TAG, "Deleted files for $adId")
        return Result.success()
    }

    companion object {
        private const val TAG = "ImmersiveDeleteWorker"
        const val ACTION_DELETED = "com.gardenor.core.ACTION_DELETED"

        @JvmStatic
        fun enqueue(adId: Int) {
            WorkManager.getInstance().enqueueUniqueWork("com.gardenor.core.immersive", ExistingWorkPolicy.APPEND,
                OneTimeWorkRequest.Builder(EasyImmersiveDeleteWorker::class.java).setInputData(
                    Data.Builder().putInt("adId", adId).build()
                ).build())
        }
    }
}
