/*
 * Delegate reading an Activity intent extra keyed by the given name, else the property name.
 */
package com.gardenor.util.activity

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

@PublishedApi
internal class ExtraDelegate<T : Any>(
    private val name: String? = null
) : ReadOnlyProperty<Activity, T?> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Activity, property: KProperty<*>): T? {
        val propertyName = name ?: property.name
        // Missing intent, extras or key gives null.
        return thisRef.intent?.extras?.get(propertyName) as T?
    }
}
