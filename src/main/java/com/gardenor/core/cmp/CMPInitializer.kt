/*
 * Registers an App Startup initializer that returns the manager from CMPManager.get and lists
 * StateManagerInitializer as a dependency, so that one runs first.
 */
package com.gardenor.core.cmp

import android.content.Context
import androidx.startup.Initializer
import com.gardenor.core.state.StateManagerInitializer

class CMPInitializer : Initializer<CMPManager> {
    override fun create(context: Context) = CMPManager.get(context)
    override fun dependencies() = listOf(StateManagerInitializer::class.java)
}
