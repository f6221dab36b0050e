/*
 * Background WorkManager job that saves one piece of content for offline use. doWork reads the
 * bean info from the input Data that inputData builds, broadcasts the start, marks the OfflineBean
 * row PENDING and then runs download. download fetches the content over the API and saves the
 * pictures, the author's avatar and, for a video, the file through fetch. It then writes the Realm
 * rows with status SUCCESS. The progress, done and error notifications share tag TAG and the
 * content id, so each one replaces the one before. A stop request shows up through isStopped as
 * DownloadCancelledException, which removes the notification and the pending row.
 */
package com.quabezo.util.premium.worker

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data2.ApiFactory
import app.util.NotificationChannelHelper
import com.quabezo.R
import com.quabezo.models.api.articles.ArticleCover
import com.quabezo.models.api.articles.Folder
import com.quabezo.models.api.articles.Preview
import com.quabezo.models.api.common.JVBean
import com.quabezo.models.api.common.JVContentBean
import com.quabezo.models.api.news.News
import com.quabezo.models.api.videos.Video
import com.quabezo.models.api.wikis.Wiki
import com.quabezo.models.interfaces.IUser
import com.quabezo.models.realm.premium.OfflineBean
import com.quabezo.models.realm.premium.RealmUser
import com.quabezo.models.realm.premium.content.RealmArticleCover
import com.quabezo.models.realm.premium.content.RealmFolder
import com.quabezo.models.realm.premium.content.RealmNews
import com.quabezo.models.realm.premium.content.RealmPreview
import com.quabezo.models.realm.premium.content.RealmVideo
import com.quabezo.models.realm.premium.content.RealmWiki
import com.quabezo.util.premium.PremiumOpenBeanReceiver
import com.quabezo.util.premium.PremiumRetryDownloadReceiver
import com.quabezo.util.premium.PremiumStopDownloadReceiver
import io.realm.Realm
import io.realm.RealmObject
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Call
import java.io.File
import java.io.IOException

/**
 * Downloads one content for offline reading: its data (stored in Realm as an OfflineBean and the
 * content row it links), its pictures under filesDir/offline-images/<id>/, its author's avatar
 * under offline-images/offline-users/<user id>, and for a video its file in the movies dir. The
 * notification (tag "PremiumDownloadWorker", id = content id) follows the progress.
 */
class PremiumDownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    private val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val imagesDir = File(context.filesDir, "offline-images")
    private val usersDir = File(imagesDir, "offline-users")
    /**
     * This is null when external storage is not available, and a video download then fails without
     * a retry.
     */
    private val moviesDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)

    override fun doWork(): Result {
        // A missing id reads as -1 and fails the job before any broadcast or Realm write. Category
        // and type default to 0, which routes the API call to getArticle.
        val beanInfo = JVBean.BeanInfo(inputData.getInt(KEY_ID, -1), inputData.getInt(KEY_CATEGORY, 0),
                inputData.getInt(KEY_TYPE, 0), inputData.getString(KEY_TITLE))
        if (beanInfo.id < 0) return Result.failure()
        val typeName = inputData.getString(KEY_TYPE_NAME)
        val from = inputData.getString(KEY_FROM)

        // setPackage limits this broadcast to this app's own receivers.
        applicationContext.sendBroadcast(Intent("com.quabezo.premium.DOWNLOAD_STARTED")
                .setPackage(applicationContext.packageName)
                .putExtra("beanId", beanInfo.id)
                .putExtra("typeName", typeName))
        // The bar stays indeterminate until download knows how many files it must save.
        notify(beanInfo, createNotification(applicationContext, beanInfo, 0, 0, true))
        // The row exists as PENDING before any network work starts, so dropPending can find it if
        // the job is stopped.
        writeStatus(beanInfo, OfflineBean.PENDING)

        // An IOException (network or disk) becomes a failure that offers a retry, and any other
        // RuntimeException becomes one that does not. A cancellation returns at once, skips the
        // error path and leaves no notification.
        val status = try {
            download(beanInfo)
        } catch (e: DownloadCancelledException) {
            notificationManager.cancel(TAG, beanInfo.id)
            dropPending(beanInfo)
            return Result.failure()
        } catch (e: IOException) {
            Log.w(TAG, "Download of ${beanInfo.id} failed", e)
            Status2(success = false, errorMessage = e.message, canRetry = true)
        } catch (e: RuntimeException) {
            Log.w(TAG, "Download of ${beanInfo.id} failed", e)
            Status2(success = false, errorMessage = e.message, canRetry = false)
        }

        if (!status.success) {
            // The row is marked ERROR rather than deleted, and the error notification replaces the
            // progress one.
            writeStatus(beanInfo, OfflineBean.ERROR)
            notify(beanInfo, errorNotification(beanInfo, from, typeName, status))
            return Result.failure()
        }
        notify(beanInfo, doneNotification(beanInfo))
        return Result.success()
    }

    /**
     * This is called between steps and inside the copy loop of fetch, so a stop ends the work
     * within one buffer instead of after the whole transfer.
     */
    private fun checkStopped() {
        if (isStopped) throw DownloadCancelledException()
    }

    /**
     * The expected failures (HTTP error, unsupported content, no movies dir) come back as a
     * Status2. IOException, RuntimeException and DownloadCancelledException pass up to doWork.
     */
    private fun download(beanInfo: JVBean.BeanInfo): Status2 {
        val client = ApiFactory.createHttpClient(applicationContext)
        val service = ApiFactory.createApiService(applicationContext, client)
        // The category is checked first, so category 13 or 50 wins over any type. Only other
        // categories look at the type: 53 and 67 load a folder, and every other type loads an
        // article.
        val call: Call<out JVContentBean> = when (beanInfo.category) {
            13 -> service.getVideo(beanInfo.id)
            50 -> service.getNews(beanInfo.id)
            else -> when (beanInfo.type) {
                53, 67 -> service.getFolder(beanInfo.id)
                else -> service.getArticle(beanInfo.id)
            }
        }
        // This is a synchronous call on the worker thread. A non-success code or an empty body
        // gives a retryable failure.
        val response = call.execute()
        val content = response.body()
        if (!response.isSuccessful || content == null) {
            return Status2(success = false, errorMessage = "HTTP ${response.code()}", canRetry = true)
        }
        checkStopped()

        // The Realm copy is built before any file is saved, so an unsupported content class fails
        // without downloading anything.
        val realmBean: RealmObject = when (content) {
            is Video -> RealmVideo(content)
            is News -> RealmNews(content)
            is Folder -> RealmFolder(content)
            is Preview -> RealmPreview(content)
            is Wiki -> RealmWiki(content)
            is ArticleCover -> RealmArticleCover(content)
            else -> return Status2(success = false, errorMessage = "Unsupported content ${content.javaClass.simpleName}", canRetry = false)
        }

        // Pictures first, then the author's avatar, then (for a video) the file itself.
        val images = ArrayList<ImageInfo>()
        // The order of this list sets the order of progress. Each URL from imageUrl, imageUrls and
        // an ArticleCover's coverUrl goes under the content's folder. The avatar is tagged
        // IMAGE_USER and carries the user id, which becomes its file name.
        content.imageUrl?.let { images.add(ImageInfo(IMAGE_CONTENT, it, null)) }
        content.imageUrls?.forEach { images.add(ImageInfo(IMAGE_CONTENT, it, null)) }
        if (content is ArticleCover) content.coverUrl?.let { images.add(ImageInfo(IMAGE_CONTENT, it, null)) }
        val user = (content as? IUser)?.user
        user?.avatarUrl?.let { images.add(ImageInfo(IMAGE_USER, it, user.id.toString())) }

        val videoUrl = (content as? Video)?.getAppropriateVideoUrl(applicationContext)
        // The progress max counts every queued image plus one for the video. For example, 3
        // pictures, an avatar and a video give steps = 5.
        val steps = images.size + (if (videoUrl != null) 1 else 0)
        var done = 0
        for (image in images) {
            checkStopped()
            // A content picture is named after the last path segment of its URL. For example, a
            // URL ending in /b/pic.jpg for id 42 lands in offline-images/42/pic.jpg. An image with
            // a null URL or no last segment is skipped without advancing the progress.
            val url = image.url ?: continue
            val target = if (image.type == IMAGE_USER) File(usersDir, image.id!!)
            else File(File(imagesDir, beanInfo.id.toString()), Uri.parse(url).lastPathSegment ?: continue)
            // The cancellation is rethrown before the IOException catch so that a stop still ends
            // the job. A failed picture is only logged, and the progress still advances.
            try {
                fetch(client, url, target)
            } catch (e: DownloadCancelledException) {
                throw e
            } catch (e: IOException) {
                // A missing picture doesn't stop the download; the page shows its placeholder.
                Log.w(TAG, "Picture $url not saved", e)
            }
            notify(beanInfo, createNotification(applicationContext, beanInfo, ++done, steps, false))
        }
        // The RealmVideo check lets setFilePath store the saved name, <id>.mp4 in the movies dir.
        // A failed video fetch throws up to doWork, unlike a failed picture.
        if (videoUrl != null && realmBean is RealmVideo) {
            val dir = moviesDir ?: return Status2(success = false, errorMessage = "No storage for videos", canRetry = false)
            val name = "${beanInfo.id}.mp4"
            fetch(client, videoUrl, File(dir, name))
            realmBean.setFilePath(name)
            notify(beanInfo, createNotification(applicationContext, beanInfo, ++done, steps, false))
        }
        // This is the last stop check. Once it passes, the Realm write runs to the end.
        checkStopped()

        // One transaction finds or creates the OfflineBean for this id, links the copied content
        // and user rows, and sets SUCCESS. Readers therefore see either the previous row or the
        // complete one.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                val offlineBean = r.where(OfflineBean::class.java).equalTo("mId", beanInfo.id).findFirst()
                        ?: r.copyToRealmOrUpdate(OfflineBean(beanInfo))
                // The row links the managed copies that copyToRealmOrUpdate returns, not the
                // unmanaged objects built above.
                offlineBean.setBean(r.copyToRealmOrUpdate(realmBean))
                offlineBean.setTitle(content.title)
                offlineBean.setPublishDate(content.publishDate)
                if (user != null) offlineBean.setUser(r.copyToRealmOrUpdate(RealmUser(user)))
                offlineBean.setStatus(OfflineBean.SUCCESS)
            }
        }
        return Status2.Success
    }

    /** Streams a URL to a file (through a temporary file, so a broken transfer leaves nothing). */
    private fun fetch(client: OkHttpClient, url: String, target: File) {
        // This creates offline-images/<id>/ or the users dir the first time they are needed.
        target.parentFile?.mkdirs()
        val part = File(target.parentFile, target.name + ".part")
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            // A failed HTTP status throws an IOException, which the picture loop logs and the
            // video step passes on.
            if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code} for $url")
            body.byteStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        // The stop is checked for each 16 KiB chunk. A cancel throws before the
                        // rename, so the target file is never half written.
                        checkStopped()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                    }
                }
            }
        }
        // The finished .part file only takes the target's name here, and a failed rename is
        // reported as an IOException.
        if (!part.renameTo(target)) throw IOException("Unable to save $target")
    }

    /**
     * This finds the row by mId or creates one from beanInfo, then changes only its status.
     */
    private fun writeStatus(beanInfo: JVBean.BeanInfo, status: Int) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                val offlineBean = r.where(OfflineBean::class.java).equalTo("mId", beanInfo.id).findFirst()
                        ?: r.copyToRealmOrUpdate(OfflineBean(beanInfo))
                offlineBean.setStatus(status)
            }
        }
    }

    /** Removes the row of a download stopped before it stored its content. */
    private fun dropPending(beanInfo: JVBean.BeanInfo) {
        // Only rows still PENDING with no linked bean are deleted. A row that already holds
        // content keeps it even when this run was stopped.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                r.where(OfflineBean::class.java).equalTo("mId", beanInfo.id).equalTo("mStatus", OfflineBean.PENDING)
                        .findAll().filter { it.bean == null }.forEach { it.deleteFromRealm() }
            }
        }
    }

    private fun notify(beanInfo: JVBean.BeanInfo, builder: NotificationCompat.Builder) {
        // The same tag and id for every call let each update replace the previous notification for
        // this download, while downloads of other ids stay separate.
        notificationManager.notify(TAG, beanInfo.id, builder.build())
    }

    private fun doneNotification(beanInfo: JVBean.BeanInfo): NotificationCompat.Builder {
        // A tap broadcasts OPEN_BEAN with an empty JVBean built from beanInfo. The content id is
        // the request code, so with FLAG_UPDATE_CURRENT each download keeps its own PendingIntent.
        val open = Intent(applicationContext, PremiumOpenBeanReceiver::class.java)
                .setAction("com.quabezo.premium.OPEN_BEAN")
                .putExtra("bean", JVBean.createEmptyBean<JVBean>(beanInfo))
        return NotificationCompat.Builder(applicationContext, NotificationChannelHelper.getChannelId(applicationContext, NotificationChannelHelper.DOWNLOAD))
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(beanInfo.title)
                .setContentText(applicationContext.getString(R.string.download_notification_done))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(applicationContext, beanInfo.id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    }

    private fun errorNotification(beanInfo: JVBean.BeanInfo, from: String?, typeName: String?, status: Status2): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(applicationContext, NotificationChannelHelper.getChannelId(applicationContext, NotificationChannelHelper.DOWNLOAD))
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(beanInfo.title)
                .setContentText(applicationContext.getString(R.string.download_notification_error))
                .setAutoCancel(true)
        // The retry action appears only for retryable failures. It gives
        // PremiumRetryDownloadReceiver the same beanInfo, from and typeName values that inputData
        // packs.
        if (status.canRetry) {
            val retry = Intent(applicationContext, PremiumRetryDownloadReceiver::class.java)
                    .putExtra("beanInfo", beanInfo)
                    .putExtra("From", from)
                    .putExtra("typeName", typeName)
            builder.addAction(0, applicationContext.getString(R.string.download_notification_retry),
                    PendingIntent.getBroadcast(applicationContext, beanInfo.id, retry,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        return builder
    }

    companion object {
        const val TAG = "PremiumDownloadWorker"
        const val KEY_ID = "id"
        const val KEY_CATEGORY = "category"
        const val KEY_TYPE = "type"
        const val KEY_TITLE = "title"
        const val KEY_FROM = "from"
        const val KEY_TYPE_NAME = "typeName"
        /**
         * This tag on ImageInfo decides whether an image is saved under the content's folder or
         * the users dir.
         */
        private const val IMAGE_CONTENT = 0
        private const val IMAGE_USER = 1

        /**
         * doWork reads this Data back under the same keys, so a job built with this function
         * passes every value doWork uses.
         */
        @JvmStatic
        fun inputData(beanInfo: JVBean.BeanInfo, from: String?, typeName: String?): Data = Data.Builder()
                .putInt(KEY_ID, beanInfo.id)
                .putInt(KEY_CATEGORY, beanInfo.category)
                .putInt(KEY_TYPE, beanInfo.type)
                .putString(KEY_TITLE, beanInfo.title)
                .putString(KEY_FROM, from)
                .putString(KEY_TYPE_NAME, typeName)
                .build()

        /**
         * The progress notification of a download: progress out of max, or an undetermined bar,
         * with a stop action.
         */
        @JvmStatic
        fun createNotification(context: Context, beanInfo: JVBean.BeanInfo, progress: Int, max: Int,
                               indeterminate: Boolean): NotificationCompat.Builder {
            // The stop action sends beanInfo to PremiumStopDownloadReceiver, with the content id
            // as its request code.
            val stop = Intent(context, PremiumStopDownloadReceiver::class.java)
                    .setAction("com.quabezo.premium.ACTION_STOP_DOWNLOAD")
                    .putExtra("beanInfo", beanInfo)
            return NotificationCompat.Builder(context, NotificationChannelHelper.getChannelId(context, NotificationChannelHelper.DOWNLOAD))
                    .setSmallIcon(R.drawable.ic_notif)
                    .setContentTitle(beanInfo.title)
                    .setContentText(context.getString(R.string.download_notification_progress))
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setProgress(max, progress, indeterminate)
                    .addAction(0, context.getString(R.string.download_notification_stop),
                            PendingIntent.getBroadcast(context, beanInfo.id, stop,
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
    }
}
