/*
 * Forwards the application to LeakUtil.installLeakFixes, defaulting the package list to the
 * application's own package name.
 */
package com.gardenor.util.memory

import android.app.Application

object LeakDelegate {

    @JvmStatic
    @JvmOverloads
    fun installOnApplication(application: Application, packageNames: Collection<String> = listOf(application.packageName)) {
        LeakUtil.installLeakFixes(application, packageNames)
    }
}
