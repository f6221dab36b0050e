/*
 * Adds Prebid demand to a Google Ad Manager request before it is sent. completeRequest picks a
 * Prebid ad unit from the kind of args, then suspends until that unit's demand fetch, started on
 * the main thread, reports back. The same builder comes back in every case, carrying whatever the
 * fetch attached to it.
 */
package app.support

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpInterstitialArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpNativeArgs
import com.gardenor.core.ads.prebid.adapters.EasyPrebidAdapter
import com.gardenor.util.thread.postInMainThread
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.prebid.mobile.BannerAdUnit
import org.prebid.mobile.InterstitialAdUnit
import org.prebid.mobile.OnCompleteListener
import org.prebid.mobile.ResultCode

class DfpPrebidAdapter(private val serverConfigurationId: String) : EasyPrebidAdapter(serverConfigurationId) {

    override suspend fun completeRequest(adRequestBuilder: AdManagerAdRequest.Builder, args: EasyDfpArgs): AdManagerAdRequest.Builder {
        val adUnit = when (args) {
            is EasyDfpBannerArgs -> {
                // Sizes 640 wide are dropped, the first remaining size becomes the primary size
                // and the rest become additional sizes, so at least one size must remain or
                // indexing throws; e.g. [640x360, 300x250, 320x50] gives primary 300x250 plus
                // 320x50.
                val adSizes = args.adSizes.filterNot { adSize -> adSize.width == 640 }
                BannerAdUnit(serverConfigurationId, adSizes[0].width, adSizes[0].height).apply {
                    adSizes.drop(1).forEach { adSize -> addAdditionalSize(adSize.width, adSize.height) }
                }
            }
            is EasyDfpNativeArgs -> {
                // Native requests bid with their banner sizes, filtered and split the same way.
                val adSizes = args.bannerAdSizes.filterNot { adSize -> adSize.width == 640 }
                BannerAdUnit(serverConfigurationId, adSizes[0].width, adSizes[0].height).apply {
                    adSizes.drop(1).forEach { adSize -> addAdditionalSize(adSize.width, adSize.height) }
                }
            }
            is EasyDfpInterstitialArgs -> {
                InterstitialAdUnit(serverConfigurationId)
            }
            else -> {
                // Other argument types get no bidding and the builder is returned untouched.
                null
            }
        } ?: return adRequestBuilder

        // Resumes with the builder whatever the ResultCode, so a failed auction still lets the
        // request proceed; the coroutine stays suspended until the listener fires.
        return suspendCoroutine { continuation ->
            postInMainThread {
                adUnit.fetchDemand(adRequestBuilder, object : OnCompleteListener {
                    override fun onComplete(code: ResultCode) {
                        continuation.resume(adRequestBuilder)
                    }
                })
            }
        }
    }
}
