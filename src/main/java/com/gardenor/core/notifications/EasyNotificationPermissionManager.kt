package com.gardenor.core.notifications

import android.Manifest.permission.POST_NOTIFICATIONS
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import com.gardenor.util.datastore.getValue
import com.gardenor.util.datastore.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Process-wide singleton obtained through get, which keeps the application context of the
 * context it is first given.
 */
class EasyNotificationPermissionManager private constructor(private val context: Context) {
    /**
     * Serialises check so that two concurrent callers cannot read the same count and both receive
     * true.
     */
    private val mutex = Mutex()

    private val prefs: DataStore<Preferences> get() = context.prefs

    /**
     * Asynchronously checks state, yielding back `false`
     * if permission is already granted,
     * not [api 33][Build.VERSION_CODES.TIRAMISU],
     * too early to ask according to [maxLaunchesBeforeAsking]
     * or if notification permission has already been asked.
     * Else return `true`, marking the permission as asked.
     */
    suspend fun check(maxLaunchesBeforeAsking: Int = DEFAULT_LAUNCHES_TO_WAIT): Boolean {
        // Before API 33, posting notifications needs no runtime permission, so there is nothing to
        // ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        if (context.checkCallingOrSelfPermission(POST_NOTIFICATIONS) == PERMISSION_GRANTED) return false

        mutex.withLock {
            val prefs = prefs
            // Once this is set, check never returns true again.
            if (prefs.getValue(DID_ASK, false)) return false

            // The count includes this call. With the default of 2, the first call stores 1 and
            // returns false, and the second returns true.
            val launches = prefs.getValue(NUMBER_OF_LAUNCHES, 0) + 1
            return if (launches >= maxLaunchesBeforeAsking) {
                prefs.update(DID_ASK, true)
                true
            } else {
                prefs.update(NUMBER_OF_LAUNCHES, launches)
                false
            }
        }
    }

    companion object {
        const val DEFAULT_LAUNCHES_TO_WAIT = 2

        private val NUMBER_OF_LAUNCHES = intPreferencesKey("numberOfLaunches")
        private val DID_ASK = booleanPreferencesKey("didAsk")

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: EasyNotificationPermissionManager? = null

        @JvmStatic
        fun get(context: Context) =
            INSTANCE ?: synchronized(EasyNotificationPermissionManager::class.java) {
                // Double-checked locking. The first caller's application context is kept, and later
                // arguments are ignored.
                INSTANCE ?: EasyNotificationPermissionManager(context.applicationContext).also { INSTANCE = it }
            }
    }
}
