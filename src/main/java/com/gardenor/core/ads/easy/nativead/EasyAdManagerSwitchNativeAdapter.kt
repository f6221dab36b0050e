/*
 * Native ad adapter that routes loads by the app-wide ad server setting. It acts only for DFP,
 * where it delegates to a lazily created DFP native adapter and relays that adapter's callbacks to
 * a listener typed for any ad. Destruction is routed the same way: Google native ads and Ad
 * Manager views go to the DFP adapter, and everything else goes to the base behaviour. Args carry
 * optional settings for each ad server, and only the one matching the active server is read.
 */
package com.gardenor.core.ads.easy.nativead

import android.content.Context
import android.util.Log
import android.view.View

import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.gardenor.core.ads.easy.AdServer
import com.gardenor.core.ads.easy.EasyAdManager
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs
import com.gardenor.core.ads.google.dfp.nativead.EasyDfpNativeAdAdapter
import com.gardenor.core.ads.mediation.adapters.EasyMediationNativeAdAdapter
import com.gardenor.core.ads.mediation.models.EasyMediationArgs

internal class EasyAdManagerSwitchNativeAdapter(context: Context) :
    EasyNativeAdAdapter<Any, EasyAdManagerSwitchNativeAdapter.Args>(Args::class.java, Any::class.java) {

    private val smartAndMediation by lazy { EasyMediationNativeAdAdapter(context) }
    private val dfp by lazy { EasyDfpNativeAdAdapter(context) }

    override fun destroy(ad: Any?) {
        when (ad) {
            is NativeAd, is AdManagerAdView -> dfp.destroy(ad)
            else -> super.destroy(ad)
        }
    }

    override fun destroyAd(ad: Any) {
        // No-op
    }

    /**
     * Claims exactly the two Google ad types that destroy sends to the DFP adapter.
     */
    override fun handlesAd(ad: Any?) = ad is NativeAd || ad is AdManagerAdView

    override fun loadNativeAd(adArgs: Args, listener: EasyNativeAdListener<Any>?, clickListener: EasyNativeAdClickListener?) {
        // For any server other than DFP, nothing loads and no callback fires.
        when (EasyAdManager.APP_AD_SERVER) {
            AdServer.DFP -> {
                val dfp = adArgs.dfp
                // Missing DFP args only log an error; the listener gets no failure callback.
                if (dfp == null) {
                    Log.e("NativeAd", "No DFP args provided for this native ad")
                } else {
                    // This anonymous listener bridges the DFP adapter's NativeAd-typed callbacks
                    // to the caller's Any-typed listener, forwarding each one unchanged.
                    this.dfp.loadNativeAd(dfp, object : EasyNativeAdListener<NativeAd> {
                        override fun onAppEventReceived(name: String, info: String) {
                            listener?.onAppEventReceived(name, info)
                        }

                        override fun onBannerAdLoaded(bannerAd: View) {
                            listener?.onBannerAdLoaded(bannerAd)
                        }

                        override fun onNativeAdFailed(reason: String?, exception: Exception?) {
                            listener?.onNativeAdFailed(reason, exception)
                        }

                        override fun onNoNativeToLoad() {
                            listener?.onNoNativeToLoad()
                        }

                        override fun onNativeAdLoaded(ad: NativeAd?) {
                            listener?.onNativeAdLoaded(ad)
                        }
                    }, clickListener = clickListener)
                }
            }
            else -> {
            }
        }
    }

    class Args(
        val smartAndMediation: EasyMediationArgs? = null,
        val dfp: EasyDfpArgs? = null
    )
}
