/*
 * Wipes all offline data: the external movies directory, the offline-images folder under internal
 * files, and every OfflineBean row with its linked bean. Both paths are resolved when the worker
 * is constructed. The deletion runs inside one Realm transaction, and the Realm instance is closed
 * in finally.
 */
package com.quabezo.util.premium.worker

import android.content.Context
import android.os.Environment
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.quabezo.models.realm.premium.OfflineBean
import com.gardenor.util.io.deleteRecursively
import io.realm.Realm
import io.realm.RealmResults
import java.io.File

class DeleteAllWorker(
    context: Context,
    params: WorkerParameters,
) : Worker(context, params) {
    /**
     * getExternalFilesDir can return null when external storage is unavailable, and
     * clearOfflineData checks for that.
     */
    private val moviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
    private val offlineImagesDir = File(context.filesDir, "offline-images")

    override fun doWork(): Result {
        Realm.getDefaultInstance().apply {
            try {
                executeTransaction { clearOfflineData(this@DeleteAllWorker, it) }
            } finally {
                close()
            }
        }
        return Result.success()
    }

    private companion object {
        /**
         * Deletes all entries from the OfflineBean table and deletes any saved thumb/video file(s).
         */
        fun clearOfflineData(worker: DeleteAllWorker, realm: Realm) {
            // Files are removed before the rows. If this throws, Realm cancels the transaction, so
            // the rows stay while some files may already be gone.
            worker.moviesDir?.let { it.deleteRecursively(false) }
            worker.offlineImagesDir.deleteRecursively(false)

            val beans: RealmResults<OfflineBean> = realm.where(OfflineBean::class.java).findAll()
            // Each row's linked bean is deleted first, then all the rows themselves.
            beans.forEach { it?.bean?.deleteFromRealm() }
            beans.deleteAllFromRealm()
        }
    }
}
