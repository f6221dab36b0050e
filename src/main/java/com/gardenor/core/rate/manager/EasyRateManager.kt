/*
 * Process-wide singleton that decides when to show EasyRateActivity. init stores the helper,
 * records the app version and registers two hooks, a foreground listener and an activity-created
 * callback, and both call launchIfNeeded only under count-based logic. Prompt state (last version,
 * opt-out, countdown, saved recurrence) lives in the easy_rating preferences, while
 * rateActivityShown is held in memory and blocks another prompt until onRateActivityFinished
 * clears it. Every synchronized entry point first checks that init has run, and does nothing or
 * returns false otherwise.
 */
package com.gardenor.core.rate.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.gardenor.core.rate.activity.EasyRateActivity
import com.gardenor.core.state.EasyApplicationStateListener
import com.gardenor.core.state.EasyApplicationStateManager
import com.gardenor.util.application.versionCode
import com.gardenor.util.application.DefaultLifecycleCallbacksAdapter
import com.gardenor.util.application.boolPref
import com.gardenor.util.application.intPref
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("StaticFieldLeak")
class EasyRateManager private constructor(context: Context) {
    lateinit var rateHelper: EasyRateHelper
    private val context: Context = context.applicationContext
    private val rateActivityShown = AtomicBoolean()

    /**
     * Starts at Int.MIN_VALUE, so the first checkCurrentVersion stores the real version code.
     */
    private var lastCheckedVersion by context.intPref(RATE_PREFS,
        LAST_CHECKED_VERSION,
        Int.MIN_VALUE
    )
    private var doNotAskAgain by context.boolPref(RATE_PREFS, DO_NOT_ASK_AGAIN)
    private var remaining by context.intPref(RATE_PREFS, REMAINING)
    /**
     * Defaults to Int.MAX_VALUE, so on first use it differs from a smaller helper recurrence and
     * the countdown gets seeded.
     */
    private var savedRecurrence by context.intPref(RATE_PREFS, RECURRENCE, Int.MAX_VALUE)

    private val recurrence: Int
        get() {
            if (!checkInit()) {
                return Int.MAX_VALUE
            }
            val initialRecurrence = rateHelper.recurrence
            // Example: the helper recurrence changes from 5 to 3, so remaining is reset to 3 and 3
            // is saved, and the prompt comes on the third counted launch after that.
            if (initialRecurrence != savedRecurrence) {
                remaining = initialRecurrence
                savedRecurrence = initialRecurrence
            }
            return initialRecurrence
        }

    @Synchronized
    fun canAsk(): Boolean {
        return checkInit() && !doNotAskAgain && !rateActivityShown.get()
    }

    @Synchronized
    fun checkCurrentVersion() {
        if (!checkInit()) return
        val currentVersion = context.versionCode
        // The stored version only moves forward; a lower version code leaves it unchanged.
        if (currentVersion > lastCheckedVersion) {
            lastCheckedVersion = currentVersion
        }
    }

    /**
     * Uses INIT_LOCK rather than the instance monitor; it logs an error and returns false while
     * rateHelper is unset.
     */
    fun checkInit(): Boolean {
        synchronized(INIT_LOCK) {
            if (this::rateHelper.isInitialized) {
                return true
            }
            Log.e(TAG, "EasyRateManager must be initialized before any use")
        }
        return false
    }

    fun init(helper: EasyRateHelper) {
        synchronized(INIT_LOCK) {
            rateHelper = helper
        }

        checkCurrentVersion()

        // Add our listeners
        EasyApplicationStateManager.get(context).addStateListener(object :
            EasyApplicationStateListener {
            override fun onBecameForeground(
                toActivity: Activity,
                millisInBackground: Long
            ) {
                // Ignored activities, an opt-out, an open prompt or a helper that does not count
                // launches all skip the launch; launchIfNeeded checks canAsk again under the lock.
                if (helper.ignoreActivity(toActivity) || !canAsk() || !helper.shouldUseCountBasedLogic()) {
                    return
                }

                launchIfNeeded()
            }

            override fun onBecameBackground() = Unit
        })

        val application = context.applicationContext as Application
        application.registerActivityLifecycleCallbacks(object :
            DefaultLifecycleCallbacksAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // A non-null bundle means the activity is being recreated, so only fresh creations
                // of the launcher activity are counted.
                if (savedInstanceState != null || !helper.shouldUseCountBasedLogic()) {
                    return
                }
                val startActivity = helper.getStartingActivity() ?: return
                if (startActivity.isInstance(activity) && canAsk()) {
                    launchIfNeeded()
                }
            }
        })
    }

    @Synchronized
    fun launchIfNeeded(): Boolean {
        if (!checkInit() || !canAsk()) {
            return false
        }
        checkCurrentVersion()
        launchRating(rateHelper.shouldUseCountBasedLogic())
        return true
    }

    /**
     * Within this file it is reached only through launchIfNeeded, which holds the instance lock.
     */
    fun launchRating(useCountBasedLogic: Boolean) {
        if (useCountBasedLogic) {
            val currentRecurrence = recurrence
            // Reading recurrence first may reset remaining. Example with recurrence 5: remaining
            // drops 5 to 4, 3, 2, 1, and the fifth call reaches 0, shows the prompt and refills it
            // to 5.
            remaining--
            if (remaining <= 0) {
                rateActivityShown.set(true)
                // Try launching the activity
                if (rateHelper.hasActiveActivity()) {
                    EasyRateActivity.startActivity(context)
                    remaining = currentRecurrence
                } else {
                    // With no active activity the flag is cleared but remaining stays at or below
                    // zero, so the next counted launch tries again.
                    rateActivityShown.set(false)
                }
            }
        } else {
            // Without counting, each call tries to show the prompt at once.
            rateActivityShown.set(true)
            if (rateHelper.hasActiveActivity()) {
                EasyRateActivity.startActivity(context)
            } else {
                rateActivityShown.set(false)
            }
        }
    }

    /**
     * Clears the in-memory flag; after a prompt has been shown, canAsk stays false until this
     * runs.
     */
    fun onRateActivityFinished() {
        rateActivityShown.set(false)
    }

    @Synchronized
    fun stopAsking(doNotAsk: Boolean) {
        if (checkInit()) {
            doNotAskAgain = doNotAsk
        }
    }

    companion object {
        private const val TAG = "EasyRateManager"
        private const val RATE_PREFS = "easy_rating"
        private const val LAST_CHECKED_VERSION = "lastCheckedVersion"
        private const val DO_NOT_ASK_AGAIN = "doNotAsk"
        private const val REMAINING = "REMAINING"
        private const val RECURRENCE = "RECURRENCE"

        @Volatile
        private var INSTANCE: EasyRateManager? = null
        private val INIT_LOCK = Any()

        @JvmStatic
        operator fun get(context: Context): EasyRateManager {
            // Double-checked locking on the volatile field means only the first caller's context
            // is used, stored as the application context.
            return INSTANCE ?: synchronized(EasyRateManager::class.java) {
                INSTANCE ?: EasyRateManager(context).also { INSTANCE = it }
            }
        }
    }
}
