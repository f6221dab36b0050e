/*
 * Checks that EasyStartTimingMeasureManager treats the first activity created after it is
 * configured, before the main looper has run, as a cold start. It tells that activity through
 * ColdStartInfoReceiver and reports the start duration to the configured listener once, even
 * though onStartFinished is called twice.
 */
package com.gardenor.performance

import android.app.Activity
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EasyStartTimingMeasureManagerTest {

    class SplashLikeActivity : Activity(), ColdStartInfoReceiver {
        var coldStart = false
        override fun onCreatedFromColdStart() {
            coldStart = true
        }
    }

    @Test
    fun firstActivityCreatedBeforeTheLooperRunsIsAColdStartReportedOnce() {
        val durations = mutableListOf<Long>()
        EasyStartTimingMeasureManager.configureCustomStartTimeMeasure(RuntimeEnvironment.getApplication()) {
            durations += it
        }

        // The activity is only created and the looper is not idled in between, which the test name
        // ties to cold-start detection.
        val activity = Robolectric.buildActivity(SplashLikeActivity::class.java).create().get()
        EasyStartTimingMeasureManager.onStartFinished()
        EasyStartTimingMeasureManager.onStartFinished()

        assertTrue(activity.coldStart)
        // The second onStartFinished adds no entry, and the one reported duration is never
        // negative.
        assertEquals(1, durations.size)
        assertTrue(durations[0] >= 0)
    }
}
