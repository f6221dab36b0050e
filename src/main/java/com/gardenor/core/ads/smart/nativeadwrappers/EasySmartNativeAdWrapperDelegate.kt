/*
 * Handles user interaction for Smart native wrappers. A click counts the click on the ad and then
 * opens its click URL, an impression hit counts the impression, and destroy drops the URI
 * callback.
 */
package com.gardenor.core.ads.smart.nativeadwrappers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import com.smartadserver.android.library.model.SASNativeAdElement
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProvider
import com.gardenor.core.ads.easy.nativead.EasyNativeAdWrapper

internal class EasySmartNativeAdWrapperDelegate<ViewProvider : EasyNativeAdViewProvider, Wrapper : EasyNativeAdWrapper<SASNativeAdElement, ViewProvider>>(
    val context: Context,
    wrapper: Wrapper,
    var openUriCallback: EasyNativeOpenUriCallback?
) : EasyNativeAdWrapper.Delegate<SASNativeAdElement, ViewProvider, Wrapper>(wrapper) {
    override fun onClick(v: View?) {
        // The click is counted before any navigation, so it is recorded even if opening the URL
        // fails.
        wrapper.ad.triggerClickCount()
        // Without a callback, the click URL is opened by an external activity
        openUriCallback?.openInside(context, wrapper.ad.clickUrl) ?: Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(wrapper.ad.clickUrl)
        }.let(context::startActivity)
    }

    override fun hit() {
        wrapper.ad.triggerImpressionCount()
    }

    override fun destroy() {
        // After this, every click falls through to the external view intent.
        openUriCallback = null
    }
}
