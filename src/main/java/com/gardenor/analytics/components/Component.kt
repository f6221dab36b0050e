/*
 * Contract for discoverable components: a registry name, an opt-in init at discovery time, and
 * init.
 */
package com.gardenor.analytics.components

import android.content.Context
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface Component {
    val name: String
    val initOnDiscovery: Boolean get() = false
    fun init(context: Context)
}
