/*
 * Each request gets a random UUID, and its listener and optional click listener are stored under
 * that id. The private loadNativeAd walks the argument sequence recursively: it skips arguments
 * that no child handles and moves to the next one when a child reports no ad. A loaded ad is
 * linked to its click listener, so destroyAd can drop that listener later.
 */
package com.gardenor.core.ads.mediation.adapters

import android.content.Context
import android.util.Log
import android.view.View
import androidx.collection.ArrayMap
import com.google.common.collect.HashBiMap
import com.google.common.collect.HashMultimap
import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter
import com.gardenor.core.ads.easy.nativead.EasyNativeAdClickListener
import com.gardenor.core.ads.easy.nativead.EasyNativeAdListener
import com.gardenor.core.ads.google.admob.adapters.EasyAdMobNativeAdAdapter
import com.gardenor.core.ads.google.dfp.adapters.EasyDfpNativeAdAdapter
import com.gardenor.core.ads.interfaces.EasyNativeArgs
import com.gardenor.core.ads.mediation.models.EasyMediationArgs
import java.util.UUID

/**
 * An adapter which forwards native ad calls to child adapters.
 * Each of the mediation arguments is tried in order, and the call goes to the first adapter that handles it.
 */
open class EasyMediationNativeAdAdapter(context: Context) : EasyNativeAdAdapter<Any, EasyMediationArgs>(EasyMediationArgs::class.java, Any::class.java) {

    /**
     * Lazy, so the overridable createAdapters runs on first use rather than while this class is
     * being constructed.
     */
    protected val adapters: List<EasyNativeAdAdapter<*, *>> 
            by lazy { createAdapters(context) }
    
    /**
     * Values may be null, so a request without a listener still gets an entry, and lookups return
     * null in both cases.
     */
    private val listeners = ArrayMap<UUID, EasyNativeAdListener<Any>?>()
    /**
     * One ad can collect several click listeners, and destroyAd removes all of them.
     */
    private val clickListenersByAd = HashMultimap.create<Any, EasyNativeAdClickListener>()
    /**
     * A BiMap holds each click listener under one id only, so a reused listener moves to the
     * newest id.
     */
    private val clickListenersById = HashBiMap.create<UUID, EasyNativeAdClickListener>()

    override fun destroyAd(ad: Any) {
        // keys is a live view of the inverse map. Removing from it also deletes entries from
        // clickListenersById: for ad A holding listener L under id X, removeAll(A) returns {L},
        // and removing L here drops X→L.
        val keys = clickListenersById.inverse().keys
        val removed = clickListenersByAd.removeAll(ad)

        keys.removeAll(removed)

        // Only the first child that handles the ad destroys it; if no child handles it, only the
        // listener entries are dropped.
        adapters
                .firstOrNull { it.handlesAd(ad) }
                ?.destroy(ad)
    }

    override fun onDestroy() {
        adapters.forEach { it.onDestroy() }

        listeners.clear()
    }

    override fun loadNativeAd(adArgs: EasyMediationArgs, listener: EasyNativeAdListener<Any>?, nativeAdClickListener: EasyNativeAdClickListener?) {
        // A fresh id per call keeps two requests apart even when they pass the same listener.
        val id = UUID.randomUUID()

        listeners.put(id, listener)

        if (nativeAdClickListener != null) {
            // forcePut moves a reused click listener off its earlier id. If an earlier pending
            // request later falls through to its next argument, it passes null to its child.
            clickListenersById.forcePut(id, nativeAdClickListener)
        }

        val args = adArgs.nativeArgs().asSequence()

        loadNativeAd(args, id)
    }

    private fun loadNativeAd(adArgs: Sequence<EasyNativeArgs>, id: UUID) {
        // Example: with arguments [a, b], no child handles a, and b's child reports no ad. The
        // recursion drops each argument in turn until the sequence is empty, then tells the caller
        // and clears both entries for the id.
        if (adArgs.none()) {
            listeners[id]?.onNoNativeToLoad()
            listeners.remove(id)
            clickListenersById.remove(id)

            return
        }

        val args = adArgs.first()
        val adapter = adapters.firstOrNull { it.handlesArgs(args) }

        if (adapter == null) {
            loadNativeAd(adArgs.drop(1), id)
            return
        }

        // The cast lets the child receive the argument as Any; handlesArgs has already accepted
        // it.
        @Suppress("UNCHECKED_CAST")
        (adapter as EasyNativeAdAdapter<Any, Any>).loadNativeAd(args, object : EasyNativeAdListener<Any> {

            override fun onAppEventReceived(event: String, eventInfo: String) {
                listeners[id]?.onAppEventReceived(event, eventInfo)
            }

            override fun onBannerAdLoaded(adView: View?) {
                listeners[id]?.onBannerAdLoaded(adView)
                listeners.remove(id)
            }

            override fun onNativeAdFailed(type: String?, exception: Exception?) {
                Log.w(TAG, "Native ad failed for type $type", exception)
            }

            // The request's listener is removed, but its click listener stays in
            // clickListenersById and is linked to the ad until destroyAd runs for that ad.
            override fun onNativeAdLoaded(ad: Any) {
                listeners[id]?.onNativeAdLoaded(ad)
                listeners.remove(id)

                clickListenersById[id]?.let { clickListenersByAd.put(ad, it) }
            }

            override fun onNoNativeToLoad() {
                loadNativeAd(adArgs.drop(1), id)
            }

        }, clickListenersById[id])
    }

    /**
     * Order decides which child wins when both handle the same argument or ad: the AdMob adapter
     * is checked first.
     */
    protected open fun createAdapters(context: Context): List<EasyNativeAdAdapter<*, *>> =
            listOf(
                    EasyAdMobNativeAdAdapter(context),
                    EasyDfpNativeAdAdapter(context)
            )

    private companion object {
        private const val TAG = "MediationNativeAdapter"
    }
}
