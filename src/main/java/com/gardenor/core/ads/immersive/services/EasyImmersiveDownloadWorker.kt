/*
 * Downloads one asset for an ad into the cache and tracks its state in a row of the immersive
 * content provider. doWork first looks up the row for the ad id and URL. A finished row with a
 * readable file is skipped, and a failed row is tried again until its try count reaches 3. The row
 * is saved with status 0 before the request. On success it gets the image size or a video
 * thumbnail and status 1, and ACTION_DOWNLOADED is broadcast. On failure it gets status 2 and the
 * try count, and the worker returns retry.
 */
package com.gardenor.core.ads.immersive.services

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.gardenor.core.contentValuesOf
import com.gardenor.core.useAndRecycle
import com.gardenor.core.ads.immersive.model.DownloadableAsset
import com.gardenor.core.ads.immersive.providers.EasyImmersiveContentProvider
import com.gardenor.util.application.findBestCacheDir
import com.gardenor.util.io.humanReadableByteCount
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.buffer
import okio.sink

class EasyImmersiveDownloadWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {
    private val contentResolver = context.contentResolver
    /**
     * Built lazily, so a run that skips the download never creates a client.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
    }
    private val downloadUri = EasyImmersiveContentProvider.getDownloadUri(context)
    /**
     * Null when no cache directory is found or the easyImmersive folder cannot be created.
     */
    private val cacheDir = context.findBestCacheDir(true)
            ?.let { File(it, "easyImmersive") }
            ?.takeIf { it.exists() || it.mkdirs() }

    override fun doWork(): Result {
        val adId = inputData.getInt("adId", -1)
        val url = inputData.getString("url")
        val assetType = inputData.getInt("assetType", DownloadableAsset.TYPE_IMAGE)
        // Tries, width and height start at 0, and every save writes these values. On failure,
        // tries is put again with the current count before saving.
        val contentValues = contentValuesOf(
                "adId" to adId,
                "url" to url,
                "assetType" to assetType,
                "tries" to 0,
                "width" to 0,
                "height" to 0
        )
        // A missing or blank URL is never downloaded; tries stays 0, so the run ends with success.
        var shouldDownload = !url.isNullOrBlank()
        var exists = false
        var tries = 0
        contentResolver.query(downloadUri, arrayOf("status", "path", "tries"), "adId = ? AND url = ?", arrayOf(adId.toString(), url), null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Status 1 marks a finished download, 2 a failed attempt
                val currentStatus = cursor.getInt(cursor.getColumnIndex("status"))
                if (currentStatus == 1) {
                    val path = cursor.getString(cursor.getColumnIndex("path"))
                    val file = File(path)
                    // If a finished download's file is gone or unreadable, shouldDownload stays
                    // true and the file is fetched again with tries left at 0.
                    if (file.exists() && file.canRead()) {
                        Log.v(TAG, "No need to download $url")
                        shouldDownload = false
                    }
                } else {
                    tries = cursor.getInt(cursor.getColumnIndex("tries"))
                    // Any status other than 1 or 2, such as 0 from an interrupted run, stops the
                    // download. A URL that fails every time is stored with tries 0, 1, 2 and 3
                    // over four runs; the fifth run reads 3, skips the download and returns
                    // failure.
                    if (currentStatus != 2 || tries >= 3) shouldDownload = false else tries++
                }
                // Makes save update the existing row instead of inserting a second row for the
                // same ad id and URL.
                exists = true
            }
        }
        if (shouldDownload && url != null) {
            // Status 0 is written before the request, so later runs stop at the check above while
            // this row stays at 0.
            contentValues.put("status", 0)
            save(contentValues, exists)
            var file: File? = null
            var downloaded = false
            var response: Response? = null
            try {
                response = httpClient.newCall(Request.Builder().url(url).build()).execute()
                val body = if (response.isSuccessful) response.body else {
                    Log.w(TAG, "Unable to download $url, error ${response.code} ${response.message}")
                    null
                }
                if (body != null) {
                    // Each ad gets its own subfolder and each file a random UUID name, so a
                    // repeated URL never overwrites an earlier file.
                    val localDir = File(cacheDir, adId.toString()).takeIf { it.exists() || it.mkdirs() }
                    if (localDir != null) {
                        val destinationFile = File(localDir, UUID.randomUUID().toString())
                        // file is set before writing, so the catch below can delete a partly
                        // written file.
                        file = destinationFile
                        body.source().use { source ->
                            destinationFile.sink().buffer().use { sink ->
                                sink.writeAll(source)
                                // contentLength is -1 when the server gives no length.
                                Log.v(TAG, "Downloaded $url to $destinationFile, size ${getHumanSize(body)}")
                            }
                        }
                        // Set only after writeAll completes, so a download that fails partway
                        // through is never marked as done.
                        downloaded = true
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Unable to download $url", e)
                file?.delete()
            } finally {
                response?.close()
            }
            if (downloaded) {
                // Not null here, because file and downloaded are set in the same branch.
                val downloadedFile = file!!
                var width = 0
                var height = 0
                var thumbPath: String? = null
                if (assetType == DownloadableAsset.TYPE_IMAGE) {
                    val options = BitmapFactory.Options().apply {
                        // Only the bounds are decoded, so no pixel memory is allocated. outWidth
                        // and outHeight are -1 when the file cannot be decoded.
                        inJustDecodeBounds = true
                    }
                    BitmapFactory.decodeFile(downloadedFile.path, options)

                    width = options.outWidth
                    height = options.outHeight
                    contentValues.put("width", width)
                    contentValues.put("height", height)
                    Log.v(TAG, "Image size for $url was ${width}x$height")
                } else {
                    try {
                        val retriever = MediaMetadataRetriever().apply {
                            setDataSource(downloadedFile.path)
                        }
                        // The frame at time 0 is written as a WEBP at quality 90 next to the file,
                        // with a .thumb suffix. A null frame leaves thumbPath null and stores no
                        // thumb_path.
                        retriever.getFrameAtTime(0L)?.useAndRecycle { bitmap ->
                            val path = downloadedFile.path + ".thumb"
                            thumbPath = path
                            FileOutputStream(path).use { output ->
                                bitmap.compress(Bitmap.CompressFormat.WEBP, 90, output)
                                contentValues.put("thumb_path", path)
                                Log.v(TAG, "Created thumbnail fro $url at $path")
                            }
                        }
                        retriever.release()
                    } catch (e: Exception) {
                        Log.w(TAG, "Unable to compute thumbnail", e)
                    }
                }
                contentValues.put("status", 1)
                contentValues.put("path", downloadedFile.path)
                // This is always an update, because the row was saved with status 0 before the
                // request.
                save(contentValues, true)
                applicationContext.sendBroadcast(
                        Intent(ACTION_DOWNLOADED)
                                .putExtra("adId", adId)
                                .putExtra("url", url)
                                .putExtra("path", downloadedFile.path)
                                .putExtra("thumb_path", thumbPath)
                                .putExtra("assetType", assetType)
                                .putExtra("width", width)
                                .putExtra("height", height)
                )
                return Result.success()
            }
            // Stores the count raised in the lookup step, so the next run reads it.
            contentValues.put("tries", tries)
            contentValues.put("status", 2)
            save(contentValues, true)
            // WorkManager runs the worker again later, and that run reads status 2 and the stored
            // tries.
            return Result.retry()
        }
        // Reached only when no download was attempted; failure is returned only once the try limit
        // has been hit.
        return if (tries >= 3) Result.failure() else Result.success()
    }

    private fun save(contentValues: ContentValues, exists: Boolean) {
        if (exists) {
            // Matches the row by the adId and url held in the values, so contentValues must always
            // contain both.
            contentResolver.update(downloadUri, contentValues, "adId = ? AND url = ?", arrayOf(contentValues.getAsString("adId"), contentValues.getAsString("url")))
        } else {
            contentResolver.insert(downloadUri, contentValues)
        }
    }

    private fun getHumanSize(body: ResponseBody): String {
        return humanReadableByteCount(body.contentLength(), true)
    }

    companion object {
        private const val TAG = "ImmersiveDLWorker"

        const val ACTION_DOWNLOADED = "com.gardenor.core.ACTION_DOWNLOADED"
    }
}
