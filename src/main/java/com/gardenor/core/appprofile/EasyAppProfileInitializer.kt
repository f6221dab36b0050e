/*
 * Lets Jetpack App Startup obtain the manager through EasyAppProfileManager.get, with no other
 * initializers as dependencies.
 */
package com.gardenor.core.appprofile

import android.content.Context
import androidx.startup.Initializer

class EasyAppProfileInitializer : Initializer<EasyAppProfileManager> {

    override fun create(context: Context) = EasyAppProfileManager.get(context)
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf()
    }
}
