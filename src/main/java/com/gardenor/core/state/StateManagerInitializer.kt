/*
 * Lets androidx.startup create the state manager singleton at launch, before any activity starts,
 * with no prerequisite initializers.
 */
package com.gardenor.core.state

import android.content.Context
import androidx.startup.Initializer

class StateManagerInitializer : Initializer<EasyApplicationStateManager> {
    /**
     * Later get calls return this cached instance.
     */
    override fun create(context: Context) = EasyApplicationStateManager.get(context)
    override fun dependencies() = emptyList<Class<Initializer<*>>>()
}
