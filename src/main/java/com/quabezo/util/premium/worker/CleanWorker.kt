/*
 * A WorkManager worker that, in one Realm transaction, deletes the OfflineBean rows whose mStatus
 * equals 1 along with their linked bean objects. The Realm instance is closed in finally even when
 * the transaction throws.
 */
package com.quabezo.util.premium.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.quabezo.models.realm.premium.OfflineBean
import io.realm.Realm
import io.realm.RealmResults

class CleanWorker(
    context: Context,
    params: WorkerParameters,
) : Worker(context, params) {
    override fun doWork(): Result {
        Realm.getDefaultInstance().apply {
            try {
                executeTransaction { deleteOfflineBeans(it) }
            } finally {
                close()
            }
        }
        // Success is returned however many rows matched, including none.
        return Result.success()
    }

    private companion object {
        // Removes the OfflineBean entries with status 1 and the managed objects they link to.
        private fun deleteOfflineBeans(realm: Realm) {
            val offlineBeans: RealmResults<OfflineBean> = realm.where(OfflineBean::class.java).equalTo("mStatus", 1).findAll()
            // Linked objects are removed while the results still hold their beans. Unmanaged links
            // are skipped because deleteFromRealm needs a managed object.
            offlineBeans.forEach { offlineBean -> offlineBean.bean?.takeIf { it.isManaged }?.deleteFromRealm() }
            offlineBeans.deleteAllFromRealm()
        }
    }
}
