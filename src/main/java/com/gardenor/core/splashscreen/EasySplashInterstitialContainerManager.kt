/*
 * Subclasses build an interstitial loader in createContainer, which is given to a
 * ContextInitializedValue as its initializer; getContainer reads that value for a context and
 * casts it.
 */
package com.gardenor.core.splashscreen

import android.content.Context
import com.gardenor.core.ads.interfaces.EasyInterstitialArgs
import com.gardenor.core.ads.interstitial.loaders.EasyInterstitialLoader
import com.gardenor.util.collection.ContextInitializedValue

abstract class EasySplashInterstitialContainerManager {

    private val cachedContainer = ContextInitializedValue {
        createContainer(it)
    }

    /**
     * The cast is unchecked because of erasure, so the caller's A and C must match what
     * createContainer returns, or a mismatch fails only later where the result is used.
     */
    fun <A : EasyInterstitialArgs, C : EasyInterstitialLoader<A>> getContainer(context: Context): C
            = cachedContainer[context] as C

    protected abstract fun createContainer(context: Context): EasyInterstitialLoader<*>
}
