package com.gardenor.core.rate

import android.app.Activity
import android.app.Application
import android.content.Context
import com.gardenor.core.rate.activity.EasyRateActivity
import com.gardenor.core.rate.manager.EasyRateHelper
import com.gardenor.core.rate.manager.EasyRateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The rating prompt opens on a count of app starts, not again while it is open, and never once
 * the user said no.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EasyRateManagerTest {

    class CountingRateHelper(context: Context) : EasyRateHelper(context) {
        override fun shouldUseCountBasedLogic() = true
        override fun getSplashActivity(): Class<out Activity> = Activity::class.java
        override fun hasActiveActivity() = true
        override fun getSupportMailAddress() = "support@example.invalid"
        override fun getSupportMailSubject() = "Support"
    }

    private fun promptStarted(app: Application): Boolean {
        val intent = shadowOf(app).nextStartedActivity ?: return false
        assertEquals(EasyRateActivity::class.java.name, intent.component?.className)
        return true
    }

    @Test
    fun promptOpensEveryRecurrenceStartsUntilTheUserDeclines() {
        val app = RuntimeEnvironment.getApplication()
        val manager = EasyRateManager.get(app)
        manager.init(CountingRateHelper(app))

        // The first start seeds the count with the recurrence: the fifth start asks.
        repeat(4) {
            manager.launchIfNeeded()
            assertNull(shadowOf(app).nextStartedActivity)
        }
        manager.launchIfNeeded()
        assertEquals(true, promptStarted(app))
        // Not again while the prompt is open.
        assertFalse(manager.launchIfNeeded())
        manager.onRateActivityFinished()

        // Then every fifth start.
        repeat(4) {
            manager.launchIfNeeded()
            assertNull(shadowOf(app).nextStartedActivity)
        }
        manager.launchIfNeeded()
        assertEquals(true, promptStarted(app))
        manager.onRateActivityFinished()

        manager.stopAsking(true)
        repeat(6) { assertFalse(manager.launchIfNeeded()) }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
