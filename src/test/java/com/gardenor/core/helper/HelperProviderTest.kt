package com.gardenor.core.helper

import android.app.Application
import com.gardenor.core.cmp.helper.CMPHelper
import com.gardenor.core.rate.manager.EasyRateHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The app binds the helpers the core asks for: the rate prompt and the consent manager each find
 * their app class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HelperProviderTest {

    @Test
    fun theCoreHelpersResolveToTheAppClasses() {
        val provider = HelperProvider.get(RuntimeEnvironment.getApplication())

        val rate = provider.getHelper(EasyRateHelper::class.java)
        assertEquals("com.quabezo.util.RateHelper", rate.javaClass.name)
        // One instance per helper type.
        assertSame(rate, provider.getHelper(EasyRateHelper::class.java))
        assertEquals("app.support.ConsentManager", provider.getHelper(CMPHelper::class.java).javaClass.name)
    }
}
