/*
 * Base class for banner wrappers. configure() pulls the server-specific args and the listener out
 * of a Config. load() passes those args to the subclass's load, or logs a warning instead when
 * none were configured or getArgs returned null.
 */
package com.gardenor.core.ads.easy

import android.content.Context
import android.util.Log
import android.view.View
import com.gardenor.core.ads.interfaces.EasyBannerListener

abstract class EasyAdBannerWrapper<Args, AdView : View>(private val context: Context) {
    var args: Args? = null
    protected var listener: EasyBannerListener? = null

    fun configure(config: EasyAdBanner.Config) {
        args = getArgs(config)
        listener = config.listener
    }

    protected abstract fun load(args: Args)

    open fun close() {}

    fun load() {
        args?.let { load(it) } ?: Log.w(EasyAdManager.LOG_TAG, "No ad config found.")
    }

    open fun onDestroy() {}

    abstract fun getArgs(config: EasyAdBanner.Config): Args?
    abstract val adView: AdView
}
