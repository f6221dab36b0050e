/*
 * Checks the intPref, stringPref, boolPref and stringSetPref delegates on Context. A Settings
 * holder declares one property per delegate. The tests write through it and read back both through
 * a fresh holder and directly from SharedPreferences. This shows that the key defaults to the
 * property name, that key overrides it, that prefFileName selects a named file instead of the
 * default preferences, and that defaults are returned until something is stored.
 */
package com.gardenor.util.application

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPrefDelegateTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private class Settings(context: Context) {
        // Stored under the key "launches" in the file "settings"; userName goes to the same file
        // under "name".
        var launches by context.intPref<Settings>(prefFileName = "settings")
        var userName by context.stringPref<Settings>(prefFileName = "settings", key = "name")
        var firstLaunch by context.boolPref<Settings>(defaultValue = true)
        var tags by context.stringSetPref<Settings>()
    }

    @Test
    fun valuesAreKeptUnderThePropertyNameOrTheGivenKey() {
        Settings(context).apply {
            launches = 3
            userName = "ana"
        }

        val file = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Read straight from the file rather than through a delegate, so the key and file name
        // themselves are checked.
        assertEquals(3, file.getInt("launches", 0))
        assertEquals("ana", file.getString("name", null))
        // A new owner reads what the first one wrote.
        assertEquals(3, Settings(context).launches)
    }

    @Test
    fun defaultsAreReadUntilSomethingIsStored() {
        val settings = Settings(context)
        assertTrue(settings.firstLaunch)
        // A string set that was never stored reads as an empty set.
        assertEquals(emptySet<String>(), settings.tags)

        settings.firstLaunch = false
        settings.tags = setOf("a", "b")

        // Without a file name the default preferences are used.
        val defaults = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        assertFalse(defaults.getBoolean("firstLaunch", true))
        assertEquals(setOf("a", "b"), Settings(context).tags)
    }
}
