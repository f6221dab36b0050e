/*
 * An androidx Startup initializer that sets the shared TagConfig.DEBUG flag from resources and
 * then initializes the registered components. It lists ComponentDiscoveryInitializer as a
 * dependency, so that initializer runs before this one.
 */
package com.gardenor.analytics

import android.content.Context
import androidx.startup.Initializer
import com.gardenor.analytics.components.ComponentDiscoveryInitializer
import com.gardenor.analytics.components.ComponentRegistrar
import com.gardenor.util.application.isAppDebuggable

class AnalyticsInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        configureAnalytics(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(ComponentDiscoveryInitializer::class.java)
    }

    private fun configureAnalytics(context: Context) {
        // When auto-enable is on, debug follows whether the app is debuggable. Otherwise the
        // force-debug resource decides.
        TagConfig.DEBUG = if (context.resources.getBoolean(R.bool.core_analytics_auto_enable_debug)) {
            context.isAppDebuggable()
        } else {
            context.resources.getBoolean(R.bool.core_analytics_force_debug)
        }
        // This runs after DEBUG is set, so components that read TagConfig.DEBUG during their init
        // see the final value.
        ComponentRegistrar.initComponents(context)
    }
}
