/*
 * Initializes PlayerManager with an optional device id and a debug flag, but only when a resource
 * switch enables it. The Context-only init works out the debug flag the same way
 * AnalyticsInitializer does and reads the device id from resources. The internal overload can also
 * be called directly, and it records completion in isInitialized.
 */
package com.gardenor.analytics

import android.content.Context
import player.api.PlayerManager
import com.gardenor.analytics.components.Component
import com.gardenor.util.application.isAppDebuggable

class EstatAnalyticsComponent : Component {
    override val name: String
        get() = NAME

    internal var isInitialized = false
        private set
    internal var isEnabled = true

    /**
     * Synchronized so that concurrent calls do not interleave the PlayerManager setup steps.
     */
    @Synchronized
    internal fun init(
        context: Context,
        deviceId: String? = null,
        debug: Boolean = TagConfig.DEBUG
    ) {
        // A blank id is passed to PlayerManager as null rather than as text.
        val deviceId = if (deviceId.isNullOrBlank()) null else deviceId
        PlayerManager.initializeWithConfig(context, deviceId)
        PlayerManager.setDebugEnabled(debug)
        isInitialized = true
    }

    override fun init(context: Context) {
        val isDebug = if (context.resources.getBoolean(R.bool.core_analytics_auto_enable_debug)) {
            context.isAppDebuggable()
        } else {
            context.resources.getBoolean(R.bool.core_analytics_force_debug)
        }
        // When the enable resource is false, nothing is initialized and isInitialized stays false.
        if (context.resources.getBoolean(com.gardenor.analytics.mediametrie.R.bool.core_analytics_mediametrie_enable)) {
            init(
                context = context,
                deviceId = context.getString(com.gardenor.analytics.mediametrie.R.string.core_analytics_mediametrie_device_id),
                debug = isDebug,
            )
        }
    }

    companion object {
        const val NAME = "Médiamétrie"
    }
}
