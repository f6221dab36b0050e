package com.gardenor.core.ads.easy.nativead

/**
 * Hears when a loaded native ad is clicked and when the page it opened is closed.
 */
interface EasyNativeAdClickListener {
    fun onClicked()
    fun onClosed()
}
