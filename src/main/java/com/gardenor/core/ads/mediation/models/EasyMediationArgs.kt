/*
 * Holds an ordered list of ad argument sets for mediation, and is itself banner, native and
 * interstitial args, so one object fits wherever any single kind is expected. Entries come from
 * the vararg constructor or addArgs. Callers read them by position with a cast, iterate all of
 * them, or take filtered views by kind. Interstitial creation hands this whole object to the
 * mediation adapter and loader.
 */
package com.gardenor.core.ads.mediation.models

import android.content.Context

import com.gardenor.core.ads.interfaces.EasyAdArgs
import com.gardenor.core.ads.interfaces.EasyBannerArgs
import com.gardenor.core.ads.interfaces.EasyInterstitialArgs
import com.gardenor.core.ads.interfaces.EasyNativeArgs
import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter
import com.gardenor.core.ads.interstitial.loaders.EasyInterstitialLoader
import com.gardenor.core.ads.mediation.adapters.EasyMediationInterstitialAdapter
import com.gardenor.core.ads.mediation.loaders.EasyMediationInterstitialLoader

open class EasyMediationArgs() : EasyBannerArgs, EasyNativeArgs, EasyInterstitialArgs, Iterable<EasyAdArgs> {

    /**
     * Insertion order is kept, and the positional getters index into it.
     */
    private val argsList: MutableList<EasyAdArgs> = arrayListOf()

    constructor(vararg args: EasyAdArgs) : this() {
        argsList.addAll(args)
    }

    fun addArgs(args: EasyAdArgs?) {
        // Null is skipped, so positions count only the non-null entries added.
        args?.let { argsList.add(it) }
    }

    /**
     * A wrong kind at that position throws ClassCastException, and an out-of-range position throws
     * IndexOutOfBoundsException; the other two getters behave the same way.
     */
    fun getBannerArgsAt(position: Int): EasyBannerArgs = argsList[position] as EasyBannerArgs

    fun getNativeArgsAt(position: Int): EasyNativeArgs = argsList[position] as EasyNativeArgs

    fun getInterstitialArgsAt(position: Int): EasyInterstitialArgs = argsList[position] as EasyInterstitialArgs

    override fun iterator(): Iterator<EasyAdArgs> = argsList.iterator()

    /**
     * The view is lazy and rereads the list on each iteration, so later addArgs calls show up. For
     * example, [banner-only, native-only] yields just the second entry.
     */
    fun nativeArgs() = argsList.asSequence().filterIsInstance<EasyNativeArgs>().asIterable()

    fun interstitalArgs() = argsList.asSequence().filterIsInstance<EasyInterstitialArgs>().asIterable()

    fun bannerArgs() = argsList.asSequence().filterIsInstance<EasyBannerArgs>().asIterable()

    override fun createInterstitialAdapter(context: Context): EasyInterstitialBaseAdapter =
        EasyMediationInterstitialAdapter(context, this)

    override fun createInterstitialContainer(context: Context): EasyInterstitialLoader<EasyMediationArgs> =
        EasyMediationInterstitialLoader(context, this)

    override fun toString(): String {
        return "EasyMediationArgs(argsList=$argsList)"
    }
}
