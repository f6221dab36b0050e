package com.gardenor.core.state

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.RequiresApi
import androidx.collection.ArraySet
import com.gardenor.util.application.DefaultLifecycleCallbacksAdapter
import com.gardenor.util.application.longPref
import com.gardenor.util.memory.weakRef

/**
 * Tracks whether the application is in the foreground or in the background, providing a unified
 * listener pattern with additional logic to determine how much time passed between background
 * and foreground.<br>
 * This class subscribes to each activity lifecycle manually.
 */
class EasyApplicationStateManager private constructor(context: Context) {
    private val listeners = ArraySet<EasyApplicationStateListener>()
    /**
     * Bound to the calling thread's looper, so the first get() must run on a looper thread; the
     * delayed pause is posted there.
     */
    private val handler = Handler(requireNotNull(Looper.myLooper()))
    /**
     * Current app activity, can be null.
     */
    var lastActivity by weakRef<Activity>()
        private set
    /**
     * Pause must be marked before stop is checked, because a stop needs pauseSent.
     */
    private val delayedPauseRunnable = Runnable {
        dispatchPauseIfNeeded()
        dispatchStopIfNeeded()
    }
    private var resumedCounter = 0
    private var startedCounter = 0
    /**
     * Both start true so the first start counts as entering the foreground; isAppInBackground
     * starts false, so no listener hears it.
     */
    private var pauseSent = true
    private var stopSent = true
    var isAppInBackground = false
        private set
    private var backgroundTimestamp = 0L
    /**
     * Returns the timestamp of the last transition to the background as returned by
     * [System.currentTimeMillis].<br>
     * **This value does persist across application restarts (shared prefs).**
     */
    var lastBackgroundTimestamp by context.longPref(STATE_PREFS, LAST_BACKGROUND_TIMESTAMP)
        private set

    init {
        attach(context)
    }

    private fun attach(context: Context) {
        val appContext = context.applicationContext as Application
        // Activities already started before this registration are not counted, so their later stop
        // drives the counters below zero.
        appContext.registerActivityLifecycleCallbacks(LifecycleCallbacks())
    }

    private fun activityPaused(activity: Activity) {
        if (lastActivity == activity) {
            lastActivity = null
        }
        resumedCounter--
        // mimic the [ProcessLifecycle.ON_PAUSE] event
        if (resumedCounter == 0) {
            // Waits 700 ms so an activity swap or rotation resumes again first and cancels the
            // background signal.
            handler.postDelayed(delayedPauseRunnable, TIMEOUT_MS)
        }
    }

    private fun activityResumed(activity: Activity) {
        if (lastActivity != activity) {
            lastActivity = activity
        }
        resumedCounter++
        if (resumedCounter == 1) {
            if (pauseSent) {
                // mimic the [ProcessLifecycle.ON_RESUME] event
                pauseSent = false
            } else {
                // cancel the [ProcessLifecycle.ON_PAUSE] event
                handler.removeCallbacks(delayedPauseRunnable)
            }
        }
    }

    private fun activityStarted(activity: Activity) {
        if (lastActivity != activity) {
            lastActivity = activity
        }
        startedCounter++
        if (startedCounter == 1 && stopSent) {
            onForeground(activity)
            stopSent = false
        }
    }

    private fun activityStopped(activity: Activity) {
        if (lastActivity == activity) {
            lastActivity = null
        }
        // Stop fires here only if the delayed pause already ran; otherwise delayedPauseRunnable
        // sends it.
        startedCounter--
        dispatchStopIfNeeded()
    }

    private fun dispatchPauseIfNeeded() {
        // mimic the only way for the [ProcessLifecycle.ON_PAUSE] to be sent.
        if (resumedCounter == 0) {
            pauseSent = true
        }
    }

    private fun dispatchStopIfNeeded() {
        // mimic the only way for the [ProcessLifecycle.ON_STOP] to be sent.
        if (startedCounter == 0 && pauseSent) {
            onBackground()
            stopSent = true
        }
    }

    private fun onBackground() {
        if (!isAppInBackground) {
            isAppInBackground = true
            // elapsedRealtime measures the gap regardless of wall-clock changes; the wall time is
            // only persisted.
            backgroundTimestamp = SystemClock.elapsedRealtime()
            lastBackgroundTimestamp = System.currentTimeMillis()
            listeners.toTypedArray().forEach { it.onBecameBackground() }
        }
    }

    private fun onForeground(activity: Activity) {
        if (isAppInBackground) {
            isAppInBackground = false
            // Backgrounded at elapsed 10_000 ms and foregrounded at 25_000 ms gives listeners
            // 15_000.
            listeners.toTypedArray().forEach { it.onBecameForeground(activity, SystemClock.elapsedRealtime() - backgroundTimestamp) }
        }
    }

    fun addStateListener(listener: EasyApplicationStateListener) {
        listeners.add(listener)
    }

    /**
     * Checks if any [Activity] is not finishing.
     * Note that this does not guarantee activity's existence.
     */
    fun hasActiveActivity(): Boolean {
        // The reference is cleared when its activity pauses or stops, so this is false between
        // activities even while one is alive.
        return lastActivity?.takeIf { !it.isFinishing } != null
    }

    fun removeStateListener(listener: EasyApplicationStateListener) {
        listeners.remove(listener)
    }

    companion object {
        private const val TIMEOUT_MS = 700L
        private const val LAST_BACKGROUND_TIMESTAMP = "lastBackgroundTimestamp"
        private const val STATE_PREFS = "easy_state_prefs"

        @Volatile
        private var INSTANCE: EasyApplicationStateManager? = null
        @JvmStatic
        fun get(context: Context): EasyApplicationStateManager {
            // Double-checked locking; context matters only on the first call, and later calls
            // ignore it.
            return INSTANCE ?: synchronized(EasyApplicationStateManager::class.java) {
                INSTANCE ?: EasyApplicationStateManager(context)
                    .also { INSTANCE = it }
            }
        }
    }

    private inner class LifecycleCallbacks : DefaultLifecycleCallbacksAdapter() {
        override fun onActivityPaused(activity: Activity) {
            activityPaused(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            // from SDK 29 on, the post-resumed callback registered in onActivityPreCreated is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) activityResumed(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            // from SDK 29 on, the post-started callback registered in onActivityPreCreated is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) activityStarted(activity)
        }

        @RequiresApi(Build.VERSION_CODES.Q)
        override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Post callbacks run after the activity's own onStart/onResume, so counters change
            // only once it is fully started or resumed.
            activity.registerActivityLifecycleCallbacks(object : DefaultLifecycleCallbacksAdapter() {
                override fun onActivityPostResumed(activity: Activity) {
                    activityResumed(activity)
                }

                override fun onActivityPostStarted(activity: Activity) {
                    activityStarted(activity)
                }
            })
        }

        override fun onActivityStopped(activity: Activity) {
            activityStopped(activity)
        }
    }
}
