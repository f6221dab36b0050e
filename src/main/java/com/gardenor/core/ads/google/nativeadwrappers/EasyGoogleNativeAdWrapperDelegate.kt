/*
 * Ties a native-ad wrapper to a Google holder, so that wrapping and destroying act on the holder's
 * NativeAdView.
 */
package com.gardenor.core.ads.google.nativeadwrappers

import android.view.View
import com.google.android.gms.ads.nativead.NativeAd
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProvider
import com.gardenor.core.ads.easy.nativead.EasyNativeAdWrapper

class EasyGoogleNativeAdWrapperDelegate<ViewProvider : EasyNativeAdViewProvider, Wrapper : EasyNativeAdWrapper<NativeAd, ViewProvider>> internal constructor(
    wrapper: Wrapper,
    private val googleAdHolder: EasyGoogleNativeAdHolder,
) : EasyNativeAdWrapper.Delegate<NativeAd, ViewProvider, Wrapper>(wrapper) {
    override fun destroy() {
        googleAdHolder.adView.destroy()
    }

    override fun hit() {
        // Nothing to do
    }

    override fun onClick(view: View) {
        // Nothing to do
    }

    /**
     * The given view is nested in the holder's container and the ad is attached; the container,
     * not adView, is returned, so callers must display the returned view.
     */
    override fun wrapView(adView: View): View {
        googleAdHolder.adView.addView(adView)
        googleAdHolder.adView.setNativeAd(wrapper.ad)
        return googleAdHolder.adView
    }
}
