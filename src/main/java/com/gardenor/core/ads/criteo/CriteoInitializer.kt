/*
 * Runs at app startup through androidx.startup. It only proceeds when a boolean resource enables
 * Criteo and the publisher id is not blank. It then builds the list of ad units to pre-bid from
 * string-array resources and passes it to EasyCriteoAdapter to initialise the Criteo SDK. It
 * declares no dependencies, so no other initializer is ordered before it.
 */
package com.gardenor.core.ads.criteo

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.criteo.publisher.model.AdUnit
import com.criteo.publisher.model.BannerAdUnit
import com.criteo.publisher.model.InterstitialAdUnit
import com.criteo.publisher.model.NativeAdUnit
import com.gardenor.core.ads.criteo.adapters.EasyCriteoAdapter
import com.gardenor.core.ads.google.R
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs

class CriteoInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        // When disabled, setup ends here and EasyCriteoAdapter is never initialised, so bidWith()
        // stays false.
        if (!context.resources.getBoolean(R.bool.core_ads_criteo_enable)) return

        val criteoPublisherId = context.getString(R.string.core_ads_criteo_publisher_id)
        if (criteoPublisherId.isBlank()) return

        val adUnitsToPreBid: MutableList<AdUnit> = mutableListOf()

        // Tablet and smartphone sizes are joined so each banner id is offered in every size. For
        // example, 2 ids with 3 tablet and 2 smartphone sizes give 10 banner units.
        val adSizes = (EasyDfpArgs.defaultTabletBannerAdSizes + EasyDfpArgs.defaultSmartphoneBannerAdSizes)

        // One banner ad unit per configured id and per supported banner size
        context.resources.getStringArray(R.array.core_ads_criteo_banner_ad_units).forEach { bannerAdUnit ->
            adUnitsToPreBid.addAll(
                adSizes.map { adSize ->
                    BannerAdUnit(bannerAdUnit, com.criteo.publisher.model.AdSize(adSize.width, adSize.height))
                }
            )
        }
        context.resources.getStringArray(R.array.core_ads_criteo_interstitial_ad_units).forEach { adUnit ->
            adUnitsToPreBid.add(InterstitialAdUnit(adUnit))
        }
        context.resources.getStringArray(R.array.core_ads_criteo_native_ad_units).forEach { adUnit ->
            adUnitsToPreBid.add(NativeAdUnit(adUnit))
        }

        EasyCriteoAdapter.init(
            application = context.applicationContext as Application,
            criteoPublisherId = criteoPublisherId,
            adUnits = adUnitsToPreBid
        )
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
