/*
 * Keeps one app profile in the default Realm for the EasyAppProfileHelper base. Fetching goes
 * through AppProfileService, while storing and deleting run as async Realm transactions wrapped in
 * suspending calls. Reading is a Flow fed by a Realm change listener. The Realm instance is opened
 * when the helper is built and is shared by the storage methods, whose Realm work is switched to
 * the main thread.
 */
package com.quabezo.util.appprofile

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.data2.ApiFactory
import com.quabezo.api.web.AppProfileService
import com.quabezo.models.api.config.AppProfile
import com.quabezo.models.api.config.RealmAppProfile
import com.gardenor.core.appprofile.EasyAppProfile
import com.gardenor.core.appprofile.EasyAppProfileHelper
import com.gardenor.core.helper.annotation.Helper
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@Helper
class AppProfileHelper(
        private val context: Context
) : EasyAppProfileHelper() {

    companion object {
        private const val TAG = "AppProfileHelper"
    }

    /**
     * Built on first use, so only a call to getAppProfile creates the service.
     */
    private val service: AppProfileService by lazy { ApiFactory.createAppProfileService(context) }

    private val realm = Realm.getDefaultInstance()

    private val id = 22
    private val token = "YOUR_APP_PROFILE_TOKEN"

    override fun getId() = id

    override fun getToken() = token

    // Runs the block as an async Realm transaction and suspends until it succeeds or fails
    private suspend inline fun executeTransaction(crossinline block: (Realm) -> Unit) {
        withContext(Dispatchers.Main.immediate) {
            // Resumes once, with Unit on success or by throwing the transaction's error.
            // Cancelling the coroutine cancels the pending transaction.
            suspendCancellableCoroutine<Unit> { cont ->
                val transaction = realm.executeTransactionAsync(
                        Realm.Transaction {
                            block(it)
                        },
                        Realm.Transaction.OnSuccess {
                            cont.resume(Unit)
                        },
                        Realm.Transaction.OnError {
                            cont.resumeWithException(it)
                        }
                )
                cont.invokeOnCancellation {
                    transaction.cancel()
                }
            }
        }
    }

    override suspend fun deleteStoredProfile() {
        try {
            executeTransaction {
                // Removes every stored profile row. Any failure is logged and swallowed, so
                // callers never see it.
                it.delete(RealmAppProfile::class.java)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Unable to save app profile", e)
        }
    }

    override suspend fun getAppProfile(id: Int, token: String) = service.getAppProfile(id, token)

    override fun getStoredProfile(): Flow<EasyAppProfile?> {
        return callbackFlow {
            val listener = RealmChangeListener<RealmResults<RealmAppProfile>> {
                // Only the first row is emitted, mapped back to a profile, or null when the table
                // is empty.
                val result = it.firstOrNull()?.toAppProfile()
                trySend(result)
            }
            val results = withContext(Dispatchers.Main.immediate) {
                val found = realm.where(RealmAppProfile::class.java).findAllAsync()
                found.addChangeListener(listener)
                found
            }
            // When the collector stops, the listener is removed on the main looper, the thread
            // that added it.
            awaitClose { Handler(Looper.getMainLooper()).post { results.removeChangeListener(listener) } }
        }
    }

    override suspend fun storeProfile(profile: EasyAppProfile) {
        return executeTransaction {
            // The cast accepts only AppProfile, and any other EasyAppProfile type throws inside
            // the transaction.
            val p = profile as AppProfile
            it.insertOrUpdate(RealmAppProfile(p))
        }
    }
}
