package com.gardenor.util.fragment

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * [Fragment.setArguments] delegate
 *
 * It is also the responsibility of the caller to include the correct type because it cannot be checked
 * (e.g. it will be possible to retrieve an String argument as Int but a crash will occur)
 */
@Suppress("UNCHECKED_CAST") // If the type is wrong, fails at runtime
internal class ArgumentDelegate<T : Any>(
    private val name: String? = null
) : ReadOnlyProperty<Fragment, T> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // The property's own name is the argument key unless an explicit name was passed to the
        // constructor.
        val key = name ?: property.name
        return thisRef.arguments?.get(key) as T
    }
}
