/*
 * Request to load a banner into a container for a page. On top of AdLoadEvent's page key and
 * targeting, it adds a position, an ad key, an optional content URL, ad sizes and a Criteo switch
 * that defaults to on.
 */
package com.quabezo.models.events.ad

import androidx.annotation.StringRes

import com.google.android.gms.ads.AdSize
import com.gardenor.core.ads.views.EasyBannerContainer
import com.gardenor.util.memory.weakRef

class BannerLoadEvent @JvmOverloads constructor(
        bannerContainer: EasyBannerContainer,
        @StringRes pageKey: Int,
        @StringRes var position: Int,
        val adKey: String,
        targeting: Map<String, Any>,
        private val useCriteo: Boolean = true,
        vararg adsizes: AdSize
) : AdLoadEvent(pageKey, targeting) {
    val bannerContainer by weakRef(bannerContainer)
    var contentUrl: String? = null
    @JvmField
    var adsizes = adsizes


    fun useCriteo() = useCriteo
}
