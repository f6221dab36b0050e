/*
 * Registry of analytics components keyed by name, filled from manifest meta-data on the discovery
 * service entry or by addComponent. Lookups assume discovery has run. If a name is registered
 * twice, the last component wins.
 */
package com.gardenor.analytics.components

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.RestrictTo
import com.gardenor.analytics.R
import com.gardenor.util.compat.getServiceInfoCompat

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object ComponentRegistrar {
    private val componentsByName = mutableMapOf<String, Component>()
    val allComponents = componentsByName.values.asSequence()
    @Suppress("UNCHECKED_CAST")
    fun <C : Component> getComponent(name: String): C = componentsByName[name] as C
    inline fun <reified C : Component> getComponents() = allComponents.filterIsInstance<C>()

    fun initComponents(context: Context) = componentsByName.values.forEach { it.init(context) }
    fun addComponent(component: Component): Unit { componentsByName[component.name] = component }

    private var isDiscovered = false
    @Synchronized fun discoverComponents(context: Context) {
        if (isDiscovered) return
        val metaData = context.packageManager.getServiceInfoCompat(
            ComponentName(context, ComponentDiscoveryService::class.java),
            PackageManager.GET_META_DATA
        ).metaData
        val key = context.getString(R.string.core_analytics_component_key)
        // Each meta-data key whose value equals the component key string is taken as a class name.
        // That class is built with its no-arg constructor, initialized now if it opts in, and
        // stored under its name.
        metaData.keySet().asSequence()
            .map { it to metaData.getString(it) }
            .filter { it.second == key }
            .map { Class.forName(it.first).newInstance() as Component }
            .onEach { if(it.initOnDiscovery) it.init(context) }
            .associateByTo(componentsByName) { it.name }
        isDiscovered = true
    }
}
