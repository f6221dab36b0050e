/*
 * Runs at app startup through AndroidX App Startup and, when the enable flag resource is true,
 * reads the site id resource and initializes the shared queries manager with it.
 */
package com.gardenor.core.ads.smart

import android.content.Context
import android.content.res.Resources

import androidx.startup.Initializer

import com.gardenor.core.ads.smart.managers.EasySmartQueriesManager

class EasySmartInitializer: Initializer<Unit> {
    override fun create(context: Context) {
        if (!context.resources.getBoolean(R.bool.core_ads_smart_enable)) {
            return
        }

        // A missing site id resource is swallowed, so init is simply skipped instead of failing
        // startup.
        try {
            val siteId = context.resources.getInteger(R.integer.core_ads_smart_site_id)
            EasySmartQueriesManager.get().init(context, siteId)
        } catch (ignore: Resources.NotFoundException) {
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
