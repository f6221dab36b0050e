/*
 * Measures cold-start duration as uptime from StartTimeMeasurer.startTime to either the first draw
 * of a chosen activity or an explicit onStartFinished call. Both configure functions must run
 * while the application is being created: they mark the application as created, return early if
 * the process is not foreground, and post a block whose execution closes the launch window. Only
 * an activity created before that block runs, and with no saved state, counts as a cold start. The
 * custom path stores its callback and a cold-start flag for onStartFinished to read, and
 * hasLoggedStartTime is shared so at most one duration is reported per process.
 */
package com.gardenor.performance

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.gardenor.util.application.DefaultLifecycleCallbacksAdapter
import draw.onNextDraw
import java.util.concurrent.atomic.AtomicBoolean

object EasyStartTimingMeasureManager {

    /**
     * Returns whether the current process is in foreground or not.
     */
    private fun isForegroundProcess(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    /**
     * This function aims to automatically detect app start with the intent to measure performance.
     *
     * @param firstRealActivityClass the activity class from which first draw tracking may start, or null to start with the first created activity
     */
    fun configureAutomaticStartTimeMeasure(
        application: Application,
        firstRealActivityClass: Class<out Activity>? = null,
        onFirstDrawDone: (duration: Long) -> Unit
    ) {
        // Runs before the foreground check so that later reads of StartTimeMeasurer.startTime pass
        // its check.
        StartTimeMeasurer.onApplicationCreated()
        if (!isForegroundProcess()) return
        // Stays true until the posted block runs on this looper, which is after the current
        // message and anything queued before the post have finished.
        var firstPostEnqueued = true
        var logFirstDraw = false
        var firstDraw = false
        var canStartTrackingFirstDraw = false
        // requireNotNull throws if this is called on a thread without a looper.
        val handler = Handler(requireNotNull(Looper.myLooper()))
        handler.post { firstPostEnqueued = false }
        application.registerActivityLifecycleCallbacks(object : DefaultLifecycleCallbacksAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (firstPostEnqueued && savedInstanceState == null) {
                    logFirstDraw = true
                    if (activity is ColdStartInfoReceiver) {
                        activity.onCreatedFromColdStart()
                    }
                }
                if (!firstDraw) {
                    // Once set, canStartTrackingFirstDraw stays true, so later activities also get
                    // draw hooks until a draw has been seen; for example, a splash activity that
                    // is not firstRealActivityClass adds no hook, but the next activity that is an
                    // instance of it does.
                    if (firstRealActivityClass == null || firstRealActivityClass.isInstance(activity)) {
                        canStartTrackingFirstDraw = true
                    }
                    if (canStartTrackingFirstDraw) {
                        activity.window.onNextDraw {
                            // Several activities may have registered hooks, so only the first one
                            // to fire goes on.
                            if (!firstDraw) {
                                firstDraw = true
                                // Posting at the front of the queue makes the timestamp run ahead
                                // of messages already waiting.
                                handler.postAtFrontOfQueue {
                                    val time = SystemClock.uptimeMillis()
                                    // After the first draw no more hooks are needed, so the
                                    // callbacks are removed.
                                    activity.application.unregisterActivityLifecycleCallbacks(this)
                                    // logFirstDraw is only set on a cold start, so a draw after a
                                    // restored or late-created activity reports nothing; with
                                    // startTime 1000 and time 1850, onFirstDrawDone receives 850.
                                    if (logFirstDraw && hasLoggedStartTime.compareAndSet(false, true)) {
                                        logFirstDraw = false
                                        val duration = time - StartTimeMeasurer.startTime
                                        onFirstDrawDone(duration)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * onstartDone will be called with the start duration when [onStartFinished] is called
     * after a cold start.
     */
    fun configureCustomStartTimeMeasure(application: Application, onstartDone: (duration: Long) -> Unit) {
        StartTimeMeasurer.onApplicationCreated()
        if (!isForegroundProcess()) return

        var firstPostEnqueued = true
        Handler(requireNotNull(Looper.myLooper())).post {
            firstPostEnqueued = false
        }
        application.registerActivityLifecycleCallbacks(object : DefaultLifecycleCallbacksAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Removed on the first activity created, so only that activity decides whether
                // this is a cold start.
                activity.application.unregisterActivityLifecycleCallbacks(this)
                if (firstPostEnqueued && savedInstanceState == null) {
                    isColdStart = true
                    this@EasyStartTimingMeasureManager.onStartDone = onstartDone
                    if (activity is ColdStartInfoReceiver) {
                        activity.onCreatedFromColdStart()
                    }
                }
            }
        })
    }

    /**
     * Set only by configureCustomStartTimeMeasure on a cold start; onStartFinished reads it.
     */
    private var onStartDone: ((duration: Long) -> Unit)? = null
    private val hasLoggedStartTime = AtomicBoolean(false)
    private var isColdStart = false

    /**
     * This function is meant to be called when the startup activity has just finished to be
     * initialized.
     */
    fun onStartFinished() {
        // Does nothing unless the custom path flagged a cold start, and the compareAndSet stops a
        // second report from either path.
        if (isColdStart && hasLoggedStartTime.compareAndSet(false, true)) {
            val time = SystemClock.uptimeMillis()
            val duration = time - StartTimeMeasurer.startTime
            onStartDone?.invoke(duration)
        }
    }
}
