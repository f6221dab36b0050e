/*
 * An androidx Startup initializer that starts the Mobile Ads SDK only when the
 * core_ads_google_enable boolean resource is true, and it depends on no other initializer.
 */
package com.gardenor.core.ads.google

import android.content.Context
import androidx.startup.Initializer
import com.google.android.gms.ads.MobileAds

class MobileAdsInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        if (context.resources.getBoolean(com.gardenor.core.ads.google.R.bool.core_ads_google_enable)) {
            MobileAds.initialize(context)
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
