/*
 * androidx.startup initializer that runs component discovery at app launch with no prerequisites.
 * Later calls after a successful run return early.
 */
package com.gardenor.analytics.components

import android.content.Context
import androidx.startup.Initializer

@Suppress("unused")
internal class ComponentDiscoveryInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        ComponentRegistrar.discoverComponents(context)
    }
    override fun dependencies() = emptyList<Class<out Initializer<*>>>()
}
