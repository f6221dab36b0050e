/*
 * App Startup initializer that calls ConnectivityHelper.get with the startup context; it produces
 * no value and needs no other initializer to run first.
 */
package com.gardenor.util.network

import android.content.Context
import androidx.startup.Initializer
import com.gardenor.util.network.internal.ConnectivityHelper

internal class ConnectivityInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        ConnectivityHelper.get(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
