/*
 * createLoader is the initializer of a ContextInitializedValue, and getLoader reads that value for
 * a given context, casting it to the interstitial loader type the caller asks for.
 */
package com.gardenor.core.splashscreen

import android.content.Context
import com.gardenor.core.ads.interfaces.EasyInterstitialArgs
import com.gardenor.core.ads.interstitial.loaders.EasyInterstitialLoader
import com.gardenor.util.collection.ContextInitializedValue

abstract class EasySplashInterstitialLoaderManager {

    private val cachedLoader = ContextInitializedValue {
        createLoader(it)
    }

    /**
     * No check happens at this cast, since generics are erased, so the caller's chosen A and C
     * must agree with what createLoader builds or a later use fails.
     */
    fun <A : EasyInterstitialArgs, C : EasyInterstitialLoader<A>> getLoader(context: Context): C
            = cachedLoader[context] as C

    protected abstract fun createLoader(context: Context): EasyInterstitialLoader<*>
}
