package com.gardenor.core.ads.smart.nativeadwrappers

import android.content.Context

/**
 * Opens a native ad's click url inside the app instead of an outside browser.
 */
interface EasyNativeOpenUriCallback {
    fun openInside(context: Context, url: String?)
}
